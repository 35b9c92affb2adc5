/*
 * Bottom bar of the gift wall: it shows balance and score, a quantity picker and a send button,
 * and forwards clicks to a GiftWallBottomListener. The host feeds it state through
 * updateChosenGift, updateBalance, setNum and the show/hide methods. The send button's look and
 * enabled state follow the chosen gift's from_type, type and VIP levels. On send, the quantity is
 * read back from the label that setNum writes as "x" plus a number, stored in the gift's bundle
 * field, and the gift is handed to onSendGift. Charge, exchange and send clicks also emit tracking
 * events tagged with the source string given at construction.
 */
package com.cyvozo.gift.giftwall.bottom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.cyvozo.gift.giftwall.util.GiftWallTrackUtil;
import com.cyvozo.gift.resource.ResourceRepository;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackDzEnter;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackGiftSend;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayFirstRecharge;
import com.quavatro.cyvozo.tracker.Trackers;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BottomView extends LinearLayout implements View.OnClickListener {
    protected LinearLayout numLayout;
    protected View exchargeButton;
    protected View scoreLayout;
    protected ImageView firstChargeIcon;
    public TextView chargeText;
    protected View chargeButton;
    protected TextView accountBalanceText;
    protected TextView starlightText;
    protected TextView accountScoreText;
    protected View scoreButton;
    private TextView sendText;
    private ImageView faqIcon;
    private View sendButton;
    private ImageView numIcon;
    private TextView numText;
    private LinearLayout sendLayout;
    private LinearLayout chargeLayout;
    /**
     * Persisted int preference under "default_select_gift_id", defaulting to 0; sendSelectedGift
     * writes the sent gift's id here unless from_type is 1, 2 or 3.
     */
    private PreferenceHelper.IntPreference giftIdSetting = PreferenceHelper.ofInt("default_select_gift_id", 0);
    private View diamondLayout;
    private View starLayout;
    /**
     * Entry point string from the constructor; GiftWallTrackUtil maps it for tracking, and it is
     * compared with "gift_wall_chat" to keep the number picker hidden.
     */
    private String source;
    private GiftWallBottomListener listener;
    /**
     * Gift the send button acts on; while it is null, sendSelectedGift returns without tracking or
     * calling the listener.
     */
    private GiftModel chosenGift;


    public BottomView(Context context, String from, int color) {
        super(context);
        this.source = from;
        // color is treated as a resource id: any value above 0 becomes the background, otherwise
        // the default gift wall color resource is used.
        setBackgroundResource(color > 0 ? color : R.color.business_giftwall_color);
        initViews();
    }

    protected void initViews() {
        setOrientation(HORIZONTAL);
        // Minimum height of 44dp, converted to pixels for the current screen density.
        setMinimumHeight(DensityUtil.dp2px(getContext(), 44.0F));
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(getContext(), R.layout.refactor_layout_giftwall_bottom, this);
        chargeButton = findViewById(R.id.btn_charge);
        chargeButton.setOnClickListener(this);
        chargeText = findViewById(R.id.charge_text);
        firstChargeIcon = findViewById(R.id.first_charge_icon);
        accountBalanceText = findViewById(R.id.txt_account_balance);
        starlightText = findViewById(R.id.room_gift_account_starlight_tv);
        starlightText.setTextColor(Color.WHITE);
        accountScoreText = findViewById(R.id.txt_account_score);
        sendButton = findViewById(R.id.btn_gift_send);
        sendButton.setOnClickListener(this);
        sendText = findViewById(R.id.tv_send_text);
        faqIcon = findViewById(R.id.iv_send_faq);
        exchargeButton = findViewById(R.id.btn_excharge);
        exchargeButton.setOnClickListener(this);
        scoreButton = findViewById(R.id.btn_score);
        scoreButton.setOnClickListener(this);
        // The score button and its layout start hidden; showScore is the method here that reveals
        // the score layout.
        scoreButton.setVisibility(GONE);
        diamondLayout = findViewById(R.id.ll_diamond);
        starLayout = findViewById(R.id.ll_star);
        chargeLayout = findViewById(R.id.ll_charge);
        scoreLayout = findViewById(R.id.ll_score);
        scoreLayout.setVisibility(GONE);
        sendLayout = findViewById(R.id.ll_gift_send);
        numLayout = findViewById(R.id.ll_num);
        numLayout.setOnClickListener(this);
        numIcon = findViewById(R.id.iv_arrow);
        numText = findViewById(R.id.tv_num);
        // Quantity starts as "x1" with the up arrow, so a send made without the picker uses a
        // bundle of 1.
        setNum("1");
        setNumIcon(false);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps caught by ClickUtils.isFastClick are dropped before any tracking or
        // callback.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_charge) {
            // Charge and exchange tracking is sent only when a listener is attached, so taps with
            // no listener leave no tracking event.
            if (listener != null) {
                sendFirstRechargeTrack();
                listener.onChargeClick();
            }
        } else if (id == R.id.btn_excharge) {
            if (listener != null) {
                sendDzEnterTrack();
                listener.onExchargeClick();
            }
        } else if (id == R.id.btn_gift_send) {
            AppLogger.log("send gift type---click event");
            sendSelectedGift();
        } else if (id == R.id.ll_num) {
            if (listener != null) {
                listener.onNumClick();
            }
        }

    }

    private void sendSelectedGift() {
        if (chosenGift == null) {
            return;
        }
        AppLogger.log("send gift type---=" + chosenGift.from_type);
        sendGiftTrack(chosenGift);
        // from_type values 1, 2 and 3 leave the remembered default gift id unchanged; any other
        // from_type overwrites it with this gift's id.
        if (!(1 == chosenGift.from_type
                || 2 == chosenGift.from_type
                || 3 == chosenGift.from_type)) {
            giftIdSetting.set(chosenGift.id);
        }
        // Quantity falls back to 1 if the label view is missing.
        int num = 1;
        if (null != numText) {
            String label = numText.getText().toString().trim();
            // setNum stores the label as "x" plus the number, e.g. "x10"; removing the x leaves
            // "10", which parses to 10.
            if (label.contains("x")) {
                label = label.replace("x", "");
            }
            num = Integer.valueOf(label);
        }
        // The parsed quantity is written onto the gift model itself before the model is handed to
        // the listener.
        chosenGift.bundle = num;
        listener.onSendGift(chosenGift);
    }


    private void sendDzEnterTrack() {
        TrackDzEnter track = new TrackDzEnter();
        track.enter = GiftWallTrackUtil.toTrackName(source);

        Trackers.getInstance().sendTrackData(track);
    }

    private void sendFirstRechargeTrack() {
        TrackPayFirstRecharge order = new TrackPayFirstRecharge();
        order.enter = GiftWallTrackUtil.toTrackName(source);
        order.stage = "pub";
        Trackers.getInstance().sendTrackData(order);
    }

    private void sendGiftTrack(GiftModel giftModel) {
        TrackGiftSend giftSend = new TrackGiftSend();
        giftSend.gift_id = giftModel == null ? null : Integer.toString(giftModel.id);
        // Concatenating with an empty string turns the repository version into a String.
        giftSend.gift_version = "" + ResourceRepository.getInstance().getVersion();
        giftSend.enter = GiftWallTrackUtil.toTrackName(source);
        Trackers.getInstance().sendTrackData(giftSend);
    }

    /**
     * 更新余额与积分显示
     *
     * @param balance   余额
     * @param starlight 不为 -1 时，不小于 100 则显示兑换按钮
     * @param score     积分
     */
    public void updateBalance(String balance, double starlight, double score) {
        // The balance string is parsed only while the charge layout is visible, so at that point
        // it must hold a number Double.parseDouble accepts.
        if (null != chargeLayout && chargeLayout.getVisibility() == VISIBLE) {
            if (null != accountBalanceText) {
                accountBalanceText.setText(formatCount(Double.parseDouble(balance)));
            }
        }
        // Score text is refreshed when the score layout is visible or when score is non-negative,
        // so a negative score with that layout hidden leaves the text unchanged.
        if ((null != scoreLayout && scoreLayout.getVisibility() == VISIBLE) || score >= 0) {
            if (null != accountScoreText) {
                accountScoreText.setText(formatCount(score));
            }
        }
        // Passing -1 leaves the exchange button as it is; otherwise, for example, starlight 120
        // shows it and 99.5 hides it.
        if (-1 != starlight) {
            exchargeButton.setVisibility(starlight >= 100 ? VISIBLE : GONE);
        }
    }

    /**
     * Shortens a count with 万 (10^4) and 亿 (10^8) units, always rounding toward zero. For example,
     * 99999.9 gives "99999" and 123456 gives "12.3万". 100000 gives "10.0万" because the pattern
     * keeps one decimal. 2500000 gives "250万", 150000000 gives "1.5亿" and 12000000000 gives
     * "120亿". From 99900000000 up, the result is "999+亿".
     */
    protected String formatCount(double count) {
        if (count < 100000) {
            return String.valueOf((int) count);
        } else if (count >= 100000 && count < 1000000) {
            String format = "###.0";
            DecimalFormat decimalFormat = new DecimalFormat(format);
            decimalFormat.setRoundingMode(RoundingMode.DOWN);    //向下取整
            return decimalFormat.format(count / 10000.0) + "万";
        } else if (count >= 1000000 && count < 100000000) {
            return ((int) (count / 10000.0) + "万");
        } else if (count >= 100000000 && count < 10000000000L) {
            String format = "###.0";
            DecimalFormat decimalFormat = new DecimalFormat(format);
            decimalFormat.setRoundingMode(RoundingMode.DOWN);    //向下取整
            return decimalFormat.format(count / 100000000.0) + "亿";
        } else {
            if (count < 99900000000L) {
                return ((int) (count / 100000000.0)) + "亿";
            } else {
                return "999+亿";
            }
        }
    }

    /**
     * 更新选中礼物并刷新发送按钮
     */
    public void updateChosenGift(GiftModel giftModel, boolean follow) {
        // The gift is stored and the send button shown before any branch, so a null gift still
        // leaves the button visible, but disabled.
        chosenGift = giftModel;
        setSendVisibility(VISIBLE);
        if (giftModel == null) {
            setSendBtnEnable(false);
            return;
        }
        AppLogger.log("更新选中礼物 onChooseGift ---=" + SafeJsonUtils.toJson(giftModel));
        // Resets the background, hides the number picker and sets the 赠送 label before the branch
        // below decides the final state; this call does not change the enabled flag.
        setSendButtonMode(false);
        // from_type 4 is checked before type, and such gifts are gated by the user's and the
        // gift's VIP levels. Otherwise, type 4 enables sending with the 发送 label, and any other
        // gift is enabled only when follow is true.
        if (4 == giftModel.from_type) {
            setVipSendMode(giftModel.userVipLevel, giftModel.giftLevel);
        } else {
            if (4 == giftModel.type) {
                setSendButtonMode(true);
            } else {
                setSendBtnEnable(follow);
            }
        }
        // 礼物切换更换布局显示内容
        starLayout.setVisibility(View.GONE);
        diamondLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the plain send background and hides the number picker. true also enables the button and
     * shows 发送; false only relabels it to 赠送 and keeps the enabled state as it was.
     */
    private void setSendButtonMode(boolean canSend) {
        sendLayout.setBackgroundResource(R.drawable.shape_room_gift_send_btn_n);
        numLayout.setVisibility(View.GONE);
        if (canSend) {
            sendButton.setEnabled(true);
            sendText.setText("发送");
        } else {
            sendText.setText("赠送");
        }
    }

    public void setVipSendMode(int myVipLevel, int giftVipLevel) {
        // When the user's level is below the gift's, the button shows the required level name plus
        // vip可送 and the faq icon, and its enabled state is left unchanged; otherwise the button is
        // enabled as a normal send.
        if (myVipLevel < giftVipLevel) {
            sendLayout.setBackgroundResource(R.drawable.shape_room_gift_send_btn_vip);
            numLayout.setVisibility(View.GONE);
            sendText.setText(vipLevelName(giftVipLevel) + "vip可送");
            faqIcon.setVisibility(View.VISIBLE);
        } else {
            sendText.setText("赠送");
            setSendBtnEnable(true);
        }


    }

    public void setSendBtnEnable(boolean enable) {
        // Enabled and disabled states use different backgrounds, and outside chat the number
        // picker is shown only when enabled.
        sendLayout.setBackgroundResource(enable ? R.drawable.shape_room_gift_send_btn_n :
                R.drawable.shape_room_gift_send_btn_p);
        sendButton.setEnabled(enable);
        // For the chat source the picker stays hidden whatever enable is, and the early return
        // also skips hiding the faq icon.
        if ("gift_wall_chat".equals(source)) {
            numLayout.setVisibility(View.GONE);
            return;
        }
        numLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        faqIcon.setVisibility(View.GONE);
    }


    public void reset() {
    }

    /**
     * Replaces the chosen gift without changing the button state, unlike the two-argument
     * overload.
     */
    public void updateChosenGift(GiftModel chosenGift) {
        AppLogger.log("更新选中礼物 updateChooseGiftModel ---=" + SafeJsonUtils.toJson(chosenGift));
        this.chosenGift = chosenGift;
    }

    public void setSendVisibility(int visibility) {
        sendButton.setVisibility(visibility);
    }

    public void setNum(String num) {
        if (null == numText) {
            return;
        }
        // Adds the x prefix, which sendSelectedGift strips again when it reads the quantity.
        numText.setText("x" + num);
    }

    public void setNumIcon(boolean show) {
        if (null == numIcon) {
            return;
        }
        // true shows the down arrow, false the up arrow.
        numIcon.setImageResource(show ? R.drawable.gift_wall_bottom_num_icon_down : R.drawable.gift_wall_bottom_num_icon_up);
    }

    public void setGiftWallBottomListener(GiftWallBottomListener listener) {
        this.listener = listener;
    }

    public void hideCharge(){
        // Charge and score layouts are kept mutually exclusive: after any of these three methods,
        // at most one of them is visible.
        chargeLayout.setVisibility(GONE);
        scoreLayout.setVisibility(GONE);
    }
    
    public void showCharge(){
        chargeLayout.setVisibility(VISIBLE);
        scoreLayout.setVisibility(GONE);
    }

    public void showScore(){
        chargeLayout.setVisibility(GONE);
        scoreLayout.setVisibility(VISIBLE);
    }

    /**
     * Maps VIP levels 1 to 7 to their display names; any other level yields an empty string.
     */
    private static String vipLevelName(int level){
        String lable="";
        switch (level){
            case 1 :
                lable="白银";
                break;
            case 2 :
                lable="黄金";
                break;
            case 3 :
                lable="铂金";
                break;
            case 4 :
                lable="钻石";
                break;
            case 5 :
                lable="至尊";
                break;
            case 6 :
                lable="神豪";
                break;
            case 7 :
                lable="尊神";
                break;
        }
        return  lable;
    }




    /**
     * Callbacks for the bar's actions; onSendGift receives the chosen gift with bundle set to the
     * picked quantity.
     */
    public interface GiftWallBottomListener {
        void onChargeClick();

        void onExchargeClick();

        void onNumClick();

        void onSendGift(GiftModel gift);
    }

}
