/*
 * Shows a list of diamond packages for purchase, one row per PaymentInfo. The row whose index
 * equals the stored selection gets a highlighted background, accent text colour and check icon.
 * Rows also show an optional description, a worthwhile marker and a gift badge that depends on an
 * adapter-wide flag. The nested enum lists the payment methods with their icon, name and tip
 * resources and, for some, an app package, an app link and a web address.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.common.util.UserViewUtils;

/**
 * Charge view adapter.
 * <p>
 * 使用@see ArrayListAdapter
 *
 */
public class ChargeInfosAdapter extends ArrayListAdapter<PaymentInfo> {

    private static final String TAG = ChargeInfosAdapter.class.getSimpleName();

    /**
     * Starts at -1, which matches no row, so nothing is highlighted until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;

    private Context context;

    /**
     * Off by default; when on, rows with 60 or more diamonds show the gift icon.
     */
    private boolean showGiftBadge = false;

    public ChargeInfosAdapter(Activity c) {
        super(c);
        this.context = c;
    }

    /**
     * Every position gets a new ChargeItemHolder; the position argument is not used.
     */
    @Override
    protected ViewHolder<PaymentInfo> createViewHolder(int position, LayoutInflater inflater) {
        return new ChargeItemHolder(inflater);
    }

    /**
     * Only stores the index and does not refresh the list, so the caller must trigger a redraw,
     * such as notifyDataSetChanged, for the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Unlike setSelectedPosition, this redraws every row at once so the badges update.
     */
    public void setShowGiftBadge(boolean show) {
        this.showGiftBadge = show;
        notifyDataSetChanged();
    }

    /**
     * 钻石数据 item
     */
    class ChargeItemHolder extends BaseViewHolder<PaymentInfo> {

        private RelativeLayout cellBg;
        private LinearLayout cardDescLayout;
        private TextView diamondText;
        private TextView moneyText;
        private TextView headDescText;
        private ImageView choiceIcon;
        private ImageView worthwhileIcon;
        private ImageView firstGiftIcon;


        /**
         * Every child view is looked up once here, so bind only has to set their state.
         */
        ChargeItemHolder(LayoutInflater inflater) {
            super(inflater);

            cellBg = (RelativeLayout) this.findViewById(R.id.rly_charge_view_cell_bg);

            cardDescLayout = (LinearLayout) this.findViewById(R.id.ll_charge_card_desc);
            diamondText = (TextView) this.findViewById(R.id.txt_cell_diamond);
            moneyText = (TextView) this.findViewById(R.id.txt_cell_charge_money);
            headDescText = (TextView) this.findViewById(R.id.tv_charge_head_desc);
            choiceIcon = (ImageView) this.findViewById(R.id.img_charge_item_choice);
            worthwhileIcon = (ImageView) this.findViewById(R.id.img_worthwhile);

            // gift
            firstGiftIcon = (ImageView) this.findViewById(R.id.iv_first_charge_gift);
        }

        @Override
        public void bind(PaymentInfo info, int position) {

            // An empty description hides the whole description block, so no blank label is left
            // behind.
            if (info.desc.isEmpty()) {
                cardDescLayout.setVisibility(View.GONE);
            } else {
                cardDescLayout.setVisibility(View.VISIBLE);
                headDescText.setText(info.desc);
            }

            // Both branches set the background, both text colours and the check icon, so a row
            // that was selected before shows the plain style again when redrawn.
            if (selectedPosition == position) {
                cellBg.setBackgroundResource(R.drawable.charge_item_select);
                diamondText.setTextColor(context.getResources().getColor(R.color.business_charge_confirm));
                moneyText.setTextColor(context.getResources().getColor(R.color.business_charge_confirm));
                choiceIcon.setVisibility(View.VISIBLE);
            } else {
                cellBg.setBackgroundResource(R.drawable.charge_item_unselect);
                diamondText.setTextColor(context.getResources().getColor(R.color.inke_color_100));
                moneyText.setTextColor(context.getResources().getColor(R.color.inke_color_127));
                choiceIcon.setVisibility(View.GONE);
            }

            // Only the value 1 shows the marker; any other value hides it.
            if (1 == info.worthWhile) {
                worthwhileIcon.setVisibility(View.VISIBLE);
            } else {
                worthwhileIcon.setVisibility(View.GONE);
            }

            // 文本内容设置
            diamondText.setText(AppUtils.getString(R.string.charge_view_balance_default, info.num));
            // The diamond count is inserted as is, while pay_money goes through formatHundredths
            // before it fills the price string.
            moneyText.setText(AppUtils.getString(R.string.charge_money, UserViewUtils.formatHundredths(info.pay_money)));

            // For example, with the flag on, a 60 diamond row shows the badge and a 59 diamond row
            // does not; with the flag off, no row shows it.
            boolean open = showGiftBadge && info.num >= 60;
            firstGiftIcon.setVisibility(open ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getLayoutId() {
            return R.layout.charge_view_diamond_item;
        }
    }

    /**
     * 枚举充值方式
     */
    public enum PayChannelEnum {
        /**
         * 微信支付
         */
        WECHATPAY(0, R.drawable.ic_charge_view_wechat, R.string.charge_view_wechat_pay),
        /**
         * 支付宝支付
         */
        ALIPAY(0, R.drawable.ic_charge_view_alipay, R.string.charge_view_ali_pay),
        /**
         * 京东支付
         */
        JDPAY(0, R.drawable.ic_charge_view_jdpay, R.string.charge_view_jd_pay),

        /**
         * 充值卡支付
         */
        INKEPAY(1, R.drawable.charge_view_inke_pay_icon, R.string.charge_view_inke_pay,
                R.string.charge_view_inke_pay_tips),
        /**
         * 天猫充值
         */
        TMALLPAY(1, R.drawable.charge_view_tmall_pay_icon, R.string.charge_view_tmall_pay,
                R.string.charge_view_tmall_pay_tips,
                "com.taobao.taobao",
                "taobao://shop.example/index.htm?spm=a1z10.3-b.w5002-13325830058.2.EJyIJ9",
                "https://shop.example/index.htm?spm=a1z10.3-b.w5002-13325830058.2.EJyIJ9"),
        /**
         * 网页充值
         */
        INKE_WEBPAY(1, R.drawable.charge_view_inke_web_pay_icon, R.string.charge_view_inke_web_pay,
                R.string.charge_view_inke_web_pay_tips,
                "https://pay.example"),

        /**
         * 京东充值
         */
        JDWEBPAY(1, R.drawable.charge_view_jd_pay_icon, R.string.charge_view_jd_web_pay,
                R.string.charge_view_jd_pay_tips,
                "com.jingdong.app.mall",
                "openApp.jdMobile://virtual?params={\"category\":\"jump\",\"des\":\"jshopMain\",\"shopId\":\"669016\",\"sourceType\":\"JSHOP_SOURCE_TYPE\",\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}",
                "https://mall.jd.com/index-669016.html")

        ;


        /**
         * 充值方式类型的标识位
         * 0表示第三方支付，1表示其他充值方式
         */
        private int type = 0;

        /**
         * 充值方式的icon
         */
        private int drawableId = -1;

        /**
         * 充值方式的名称
         */
        private int stringId = -1;

        /**
         * 充值方式的描述
         */
        private int stringTipId = -1;

        /**
         * 充值方式背景的drawable Id
         */
        private int bg_id = R.drawable.charge_view_pay_item_corner;

        /**
         * Only the seven-argument constructor sets all three of these. packageName and scheme_url
         * stay null for every other entry, and http_url is also set by the five-argument
         * constructor.
         */
        public String packageName = null;
        public String scheme_url = null;
        public String http_url = null;


        /**
         * Used by entries without a tip, which keep stringTipId at -1 and all three address fields
         * null.
         */
        private PayChannelEnum(int type, int drawableId, int stringId) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
        }

        /**
         * Adds a tip string but leaves the package and both addresses null.
         */
        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;

        }

        /**
         * Sets only the web address; the package and app link stay null.
         */
        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId, String _http_url) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
            this.http_url = _http_url;
        }


        /**
         * Fills every field, giving the entry a package name, an app link and a web address.
         */
        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId, String package_name, String _scheme_url, String _http_url) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
            this.packageName = package_name;
            this.scheme_url = _scheme_url;
            this.http_url = _http_url;
        }

        public int getType() {
            return type;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public int getStringId() {
            return stringId;
        }

        /**
         * Returns -1 for entries built with the three-argument constructor, so callers need to
         * check before using it as a resource id.
         */
        public int getStringTipId() {
            return stringTipId;
        }
    }

}
