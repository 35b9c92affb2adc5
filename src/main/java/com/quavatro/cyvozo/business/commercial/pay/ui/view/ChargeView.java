/*
 * Drives a top-up screen that shows the account balance, a grid of purchasable packages, a payment
 * method picker and a confirm button, and hands user choices to a PayContract presenter supplied
 * through setPresenter. Resume and show each ask the presenter for the package list of the current
 * channel, and resume also refreshes the account. setDiamondPackage and setUserAccount, the
 * PayView callbacks, pick a default package and channel and fill in the balance. Confirm submits
 * the selected package over the current channel and shows a loading dialog until
 * dismissLoadingDialog is called. While attached, the view listens on the default EventBus for
 * GiftWallEvent, which ends the first-charge state.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.utils.AppUtils;
import com.quavatro.cyvozo.business.commercial.pay.PayContract;
import com.quavatro.cyvozo.business.commercial.pay.PayUtils;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.ChargeInfosAdapter;
import com.quavatro.cyvozo.common.util.CommonUtil;
import com.quavatro.cyvozo.common.util.TextStyleUtil;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.PageStateManager;
import com.quavatro.cyvozo.mechanism.network.HtmlUrl;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayConfirm;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayLevelSelected;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChargeView extends CyvoZoBaseView implements View.OnClickListener, AdapterView.OnItemClickListener, PayContract.PayView {

    private PayContract.PayPresenter presenter;

    private TextView balanceText;
    private GridViewShowAll chargeInfoGrid;

    private TextView knownAccountText;
    private Button confirmButton;
    PayMethodSelectView payMethodSelectView = null;

    private ChargeInfosAdapter chargeInfosAdapter;
    /**
     * Holds the current channel name. It starts as "weixin", changes only through
     * setPayChannel(int), and decides both the package request code and the pay call made on
     * confirm.
     */
    private String payChannel = "weixin";
    private ScrollView scrollView = null;
    private PageStateManager stateManager = null;
    private LoadingDialog loadingDialog = null;
    private FirstChargeBannerView firstChargeBanner;
    private ArrayList<PaymentInfo> paymentInfos = new ArrayList<>();
    /**
     * Only the one-argument constructor sets this, so a view inflated from XML keeps it null and
     * skips the placeholder balance text in initView.
     */
    private Context viewContext = null;
    private String enterSource;

    public ChargeView(Context context) {
        super(context);
        viewContext = context;
    }

    public ChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.account_charge);
        // String.valueOf turns a null param into the text "null"; this value is sent as the entry
        // source with both tracking events.
        enterSource = String.valueOf(getViewParam().data);
        stateManager = new PageStateManager((ViewGroup) this.findViewById(R.id.container));
        loadingDialog = new LoadingDialog(getContext());
        balanceText = (TextView) findViewById(R.id.txt_balance);

        if (viewContext != null) {
            balanceText.setText(viewContext.getText(R.string.charge_view_balance_none));
        }

        /* 滚动条滚动20像素 */
        scrollView = (ScrollView) findViewById(R.id.scroll_account_change);
        scrollView.smoothScrollTo(0, 20);

        chargeInfoGrid = (GridViewShowAll) findViewById(R.id.gridview_chargeinfos);
        chargeInfoGrid.setOnItemClickListener(this);
        // The adapter needs an Activity, so this view must be created with an Activity context or
        // the cast fails.
        chargeInfosAdapter = new ChargeInfosAdapter((Activity) getContext());

        chargeInfosAdapter.setShowGiftBadge(UserManager.getInstance().isFirstCharge());
        chargeInfoGrid.setAdapter(chargeInfosAdapter);
        chargeInfosAdapter.setItems(paymentInfos);

        knownAccountText = (TextView) findViewById(R.id.tv_user_know_account_charge);
        TextStyleUtil.setColoredText(knownAccountText, AppUtils.getString(R.string.user_known_account_charge), 6, 14,
                getContext().getResources().getColor(R.color.inke_color_1), false, 0);

        knownAccountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebKitParam pram = new WebKitParam(HtmlUrl.URL_CHARGE_KNOWN.getUrl());
                com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity.openLink(getContext(), pram);
            }
        });
        confirmButton = (Button) findViewById(R.id.btn_charge_confirm);
        confirmButton.setOnClickListener(this);

        firstChargeBanner = (FirstChargeBannerView) findViewById(R.id.first_charge_banner);
        if (UserManager.getInstance().isFirstCharge()) {
            //是否首次
            firstChargeBanner.setVisibility(VISIBLE);
            firstChargeBanner.bindBannerData();
        }

        initPayMethodSelect();
    }

    /**
     * 初始化支付选择
     */
    private void initPayMethodSelect() {

        payMethodSelectView = (PayMethodSelectView) findViewById(R.id.pay_method_select_view);
        // The picker reports an int channel code and setPayChannel maps it, so an unknown code
        // leaves the current channel unchanged.
        payMethodSelectView.setOnSelectedListener((channel) -> this.setPayChannel(channel));

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard keeps a single registration across repeated attaches.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Without a presenter nothing is requested, so setPresenter must run before the first
        // resume for any data to load.
        if (this.presenter == null) return;
        this.presenter.refresh();
        this.getDiamondPackage();
    }

    private void getDiamondPackage() {
        if (this.presenter == null) return;
        // The package request uses the string code "1" for alipay and "0" for every other channel,
        // which differ from the int codes 1 and 2 taken by setPayChannel.
        if ("alipay".equals(payChannel)) {
            this.presenter.requestPayChannel("1");
        } else {
            this.presenter.requestPayChannel("0");
        }

    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    // 收到事件后隐藏首充横幅并刷新账户
    public void onEventMainThread(GiftWallEvent data) {
        // EventBus calls this method on the main thread because of its onEventMainThread name.
        // Clearing the flag makes later setFirstDiamondDefault calls use the server default
        // instead of the 60 package, but the adapter's gift badge, set in initView, is not touched
        // here.
        firstChargeBanner.setVisibility(GONE);
        UserManager.getInstance().setFirstCharge(false);
        if (this.presenter != null) this.presenter.refresh();
    }

    @Override
    public void onViewShown() {
        super.onViewShown();
        // The page state is reset even when no presenter exists yet; only the package request
        // depends on the presenter.
        stateManager.reset();
        if (this.presenter == null) return;
        this.getDiamondPackage();
    }

    // ITEM CLICK-----------------------------------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gridview_chargeinfos:
                // 充值项目
                //数据对象
                PaymentInfo info = chargeInfosAdapter.getItem(position);
                //更改选择的界面
                chargeInfosAdapter.setSelectedPosition(position);
                // The highlight moves before the null check, so a click on an item with no data
                // still becomes the selection, and submitOrder later stops at its null-item check.
                chargeInfosAdapter.notifyDataSetChanged();
                if (info == null) {
                    ToastUtil.show(AppUtils.getString(R.string.charge_empty_data));
                    return;
                }
                TrackPayLevelSelected trackPayLevelSelected = new TrackPayLevelSelected();
                trackPayLevelSelected.enter = enterSource;
                trackPayLevelSelected.level = CommonUtil.format(info.pay_money);
                Trackers.sendTrackData(trackPayLevelSelected);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This pairs with the registration in onAttachedToWindow, so a detached view no longer
        // receives GiftWallEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns silently when there is no presenter or channel, when the selected position is
     * negative, or when that position has no item.
     */
    private void submitOrder(String channel) {
        if (presenter == null) return;

        if (null == chargeInfosAdapter) {
            return;
        }
        if (null == channel) {
            return;
        }
        int position = chargeInfosAdapter.getSelectedPosition();
        if (position < 0) {
            return;
        }
        PaymentInfo info = chargeInfosAdapter.getItem(position);
        if (null == info) {
            return;
        }
        // The dialog is shown only if it is not already visible, so a second tap while waiting
        // does not call show again. It stays up until dismissLoadingDialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Only "weixin" and "alipay" lead to a pay call; the weixin call passes two extra empty
        // strings to the four-argument overload.
        if (channel.equals("weixin")) {
            this.presenter.pay(info.id, "weixin", "", "");
        } else if (channel.equals("alipay")) {
            this.presenter.pay(info.id, "alipay");
        }

        TrackPayConfirm trackPayConfirm = new TrackPayConfirm();
        trackPayConfirm.enter = enterSource;
        trackPayConfirm.level = CommonUtil.format(info.pay_money);
        Trackers.sendTrackData(trackPayConfirm);
    }

    @Override
    public void showStateLoading() {
        stateManager.showLoading();
    }

    @Override
    public void dismissLoadingDialog() {
        UserViewUtils.dismissSafely(loadingDialog);
    }

    @Override
    public void hideStateLoading() {
        stateManager.hideLoading();
    }

    private void setFirstDiamondDefault(PaymentInfoListModel modlist) {
        if (null == chargeInfosAdapter) {
            Logger.e("setFirstDiamondDefault-->chargeInfosAdapter ==null");
            return;
        }
        //首次充值默认选中60钻
        if (UserManager.getInstance().isFirstCharge()) {
            // For a first-time buyer the package with num 60 is preselected. If no such package
            // exists, whatever indexOf reports for the missing entry (such as -1 for a List) is
            // stored as the position.
            PaymentInfo paymentInfo = modlist.getPaymentInfoByNum(60);
            int position = modlist.payments.indexOf(paymentInfo);
            chargeInfosAdapter.setSelectedPosition(position);
            return;
        }
        //获取返回列表中默认宝钻的选中序号
        int RetDiamondDefault = modlist.defalut_id;

        // Otherwise the server's defalut_id is mapped to a list index by PayUtils.indexOfPayment,
        // so the choice follows the id rather than a fixed slot.
        int selectCount = PayUtils.indexOfPayment(modlist.payments, RetDiamondDefault);
        chargeInfosAdapter.setSelectedPosition(selectCount);
    }

    private void updatePaymentInfos(PaymentInfoListModel paymentInfoListVO) {
        if (null == paymentInfos || null == chargeInfosAdapter) {
            Logger.e("notifyDataChanged-->mPaymentInfos 或者 chargeInfosAdapter==null");
            return;
        }
        // The list is refilled in place because the adapter was given this same list object in
        // initView; notifyDataSetChanged then redraws it.
        paymentInfos.clear();
        paymentInfos.addAll(paymentInfoListVO.payments);
        chargeInfosAdapter.notifyDataSetChanged();
    }

    @Override
    public void setUserAccount(UserAccountResultModel data) {
        // A pattern of only '#' digits gives no grouping and no padding, with up to eleven
        // fraction digits: 1250 prints as "1250" and 12.50 as "12.5".
        DecimalFormat f = new DecimalFormat("###################.###########");
        String gold = f.format(data.account.gold);
        balanceText.setText(gold);
    }

    @Override
    public void setDiamondPackage(PaymentInfoListModel paymentInfoListVO) {
        // Selection and channel are set before the list is refilled, so the one
        // notifyDataSetChanged in updatePaymentInfos draws the new packages with the default
        // already chosen. For example, a defalut_channel of 1 switches the next confirm to alipay.
        setFirstDiamondDefault(paymentInfoListVO);
        setPayChannel(paymentInfoListVO.defalut_channel);
        updatePaymentInfos(paymentInfoListVO);
    }

    public void setPresenter(PayContract.PayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 选择支付方式
     */
    private void setPayChannel(int type) {
        // Maps code 1 to alipay and code 2 to weixin; any other value keeps the previous channel.
        switch (type) {
            case 1://支付宝
                payChannel = "alipay";
                break;
            case 2:
                payChannel = "weixin";
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_charge_confirm://确认按钮
                // Confirm uses whatever channel setPayChannel set last, or the initial "weixin".
                submitOrder(payChannel);
                break;
            default:
                break;
        }


    }

}
