/*
 * Shows a full-width recharge sheet at the bottom of the screen. It has a horizontal list of
 * payment packages, a payment-method picker, the balance and an optional first-charge banner.
 * Construction builds the window, wraps a new PayModel in a PayPresenterImpl and at once asks it
 * for data. Results come back through the PayView callbacks. Adapter picks land in selectedPayment
 * and picker changes in payMethod, and the confirm button pays with both. While attached it
 * listens on EventBus: a GiftWallEvent arms pendingDismiss so the next balance update closes the
 * sheet, and an AccountEvent closes it.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.recycleview.GlowRecyclerView;
import com.quavatro.cyvozo.business.commercial.pay.PayContract;
import com.quavatro.cyvozo.business.commercial.pay.PayUtils;
import com.quavatro.cyvozo.business.commercial.pay.presenter.PayPresenterImpl;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PayModel;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.PayCardAdapter;
import com.quavatro.cyvozo.business.commercial.pay.ui.adapter.PayCardItemHolder;
import com.quavatro.cyvozo.business.commercial.pay.ui.view.FirstChargeBannerView;
import com.quavatro.cyvozo.business.commercial.pay.ui.view.PayMethodSelectView;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.common.util.CommonUtil;
import com.quavatro.cyvozo.common.widget.dialog.InkeLoadingDialog;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.event.AccountEvent;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPayConfirm;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view and as the adapter's selection listener, and receives its own
 * button clicks through onClick.
 */
public class ChargeCardDialog extends CommonDialog
              implements PayContract.PayView, PayCardAdapter.OnPaymentSelectedListener {

    private static final String TAG = ChargeCardDialog.class.getSimpleName();
    /**
     * Card holders handed to the adapter; the list only grows, keeping one holder per package in
     * the longest list seen so far.
     */
    private List<PayCardItemHolder> holders = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private GlowRecyclerView cardRecyclerView;
    private PayCardAdapter adapter;
    private PayModel payModel;
    private PayContract.PayPresenter presenter;
    private TextView balanceView;
    private TextView confirmView;
    /**
     * Package picked in the adapter; pay returns without doing anything while this is null.
     */
    private PaymentInfo selectedPayment;
    /**
     * Entry label, copied into the pay-confirm tracking event.
     */
    private String enter;
    private InkeLoadingDialog inkeLoadingDialog;
    private FirstChargeBannerView firstChargeBanner;
    private Context context;
    /**
     * Set by a GiftWallEvent while showing, so that the next setUserAccount closes the dialog
     * right after writing the balance.
     */
    private boolean pendingDismiss;
    /**
     * True until the first package list arrives, so the default card is chosen and scrolled to
     * only once and later refreshes keep the user's pick.
     */
    private boolean needsDefaultSelection;


    /**
     * initWindow runs inside the constructor, so the presenter starts requesting data as soon as
     * the dialog is built, before it is shown.
     */
    public ChargeCardDialog(Context context, String enter, String source) {
        super(context, R.style.pay_card_dialog);
        this.context = context;
        this.source = source;
        this.enter = enter;
        initWindow();
    }

    private void initWindow() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.layout_charge_card, null));
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Full width, content height and BOTTOM gravity together make the sheet hug the bottom
            // edge.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
        payModel = new PayModel();
        // The presenter has to exist before initContent, which calls refresh and requestPayChannel
        // on it.
        presenter = new PayPresenterImpl(context, this, payModel);
        initContent();
    }

    private void initContent() {
        inkeLoadingDialog = new InkeLoadingDialog(getContext());
        loadingDialog = new LoadingDialog(getContext());
        cardRecyclerView = findViewById(R.id.rv_paycard);
        // shouldShowBanner is read here and again on the first package list, each time from the
        // UserManager and RoomManager state of that moment.
        adapter = new PayCardAdapter(getContext(), this, shouldShowBanner());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        cardRecyclerView.setLayoutManager(layoutManager);
        cardRecyclerView.setAdapter(adapter);

        balanceView = findViewById(R.id.txt_charge_card_balance);
        confirmView = findViewById(R.id.charge_confirm);
        confirmView.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        firstChargeBanner = findViewById(R.id.first_charge_banner);
        if(shouldShowBanner()) {
            firstChargeBanner.setVisibility(View.VISIBLE);
            firstChargeBanner.bindBannerData();
        }

        // Must run before presenter.refresh, because setDiamondPackage calls selectPayMethod,
        // which uses payMethodSelectView. It also sets payMethod to WXPAY, so the channel request
        // below sends "0".
        initPayMethodView();
        presenter.refresh();
        // Set before any package list can arrive, so the first setDiamondPackage applies the
        // default selection.
        needsDefaultSelection =true;
        requestPayChannel();
        inkeLoadingDialog.showIfAlive();
    }

    /**
     * Asks for pay channels with "1" when payMethod is ALIPAY and "0" for anything else. Only
     * initContent calls it, so later picker changes send no new request.
     */
    private void requestPayChannel() {
        if(presenter==null) return;

        if(ALIPAY.equals(payMethod)) {
            presenter.requestPayChannel("1");
        }else {
            presenter.requestPayChannel("0");
        }
    }

    /**
     * Shows only when the base context is an Activity that is not finishing and, on API 17+, not
     * destroyed. A non-Activity base context shows nothing. Exceptions from show() are logged, not
     * rethrown. getContext() is cast to ContextWrapper to reach the base context, and this is
     * returned for chaining.
     */
    public ChargeCardDialog safeShow() {
        if(isShowing()) return this;

        Context dialogContext = ((ContextWrapper) getContext()).getBaseContext();
        if (dialogContext instanceof Activity) {
            Activity activity = (Activity) dialogContext;
            if(activity.isFinishing()) return this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(!activity.isDestroyed()) {
                    try{
                        show();
                    }catch (Exception e){
                        Logger.log(e.getMessage());
                    }
                }

            } else {
                try{
                    show();
                }catch (Exception e){
                    Logger.log(e.getMessage());
                }
            }
        }

        return this;
    }

    /**
     * Skips dismiss while the base Activity is finishing or, on API 17+, destroyed. A base context
     * that is not an Activity is dismissed directly.
     */
    public ChargeCardDialog safeDismiss(){
        if(!isShowing()) return this;

        Context dialogContext = ((ContextWrapper) getContext()).getBaseContext();
        if (dialogContext instanceof Activity) {
            Activity activity = (Activity) dialogContext;
            if(activity.isFinishing()) return this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(!activity.isDestroyed()) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        }else {
            dismiss();
        }

        return this;
    }

    @Override
    public void setUserAccount(UserAccountResultModel info) {
        // No grouping and up to eleven fraction digits, with trailing zeros dropped: 1250 prints
        // "1250" and 12.50 prints "12.5".
        DecimalFormat df = new DecimalFormat("###################.###########");
        String account = df.format(info.account.gold);
        // The balance text is written only while showing.
        if (null != balanceView && isShowing()) {
            this.balanceView.setText(account);
        }
        // Close once the balance has been refreshed after a completed charge
        if(pendingDismiss && isShowing()) {
            dismiss();
        }
    }

    /**
     * Holders are grown first so the adapter has one per payment. defalut_channel sets the method
     * picker on every list, not only the first.
     */
    @Override
    public void setDiamondPackage(PaymentInfoListModel list) {
        ensureHolders(list.payments.size());
        adapter.setPaymentInfos(list.payments);
        selectPayMethod(list.defalut_channel);
        if(needsDefaultSelection) {
            needsDefaultSelection =false;
            // With the banner, the card from getPaymentInfoByNum(60) is preselected. Otherwise the
            // card at defalut_id's position from PayUtils.findPosition is preselected.
            if(shouldShowBanner()) {
                PaymentInfo paymentInfo60 = list.getPaymentInfoByNum(60);
                adapter.setSelectedPosition(list.payments.indexOf(paymentInfo60));
            }else {
                int defaultPosition = PayUtils.findPosition(list.payments, list.defalut_id);
                adapter.setSelectedPosition(defaultPosition);
            }
            // In both branches the scroll target is the position of defalut_id.
            cardRecyclerView.scrollToPosition(PayUtils.findPosition(list.payments, list.defalut_id));
        }
    }


    /**
     * The banner needs both the first-charge flag and being in a room.
     */
    private boolean shouldShowBanner() {
        return UserManager.getInstance().isFirstCharge() &&
               RoomManager.ins().isInRoom;                 // 仅直播间显示
    }

    /**
     * Creates holders only from the current size up to count. For example, 4 holders and 6
     * payments adds 2, and a shorter list adds none. The whole list then goes to the adapter.
     */
    private void ensureHolders(int count) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = holders.size(); i < count; i++) {
            PayCardItemHolder holder = PayCardItemHolder.create(inflater, cardRecyclerView);
            holders.add(holder);
        }
        adapter.setHolders(holders);
    }

    @Override
    public void onDataError() {

    }

    @Override
    public void hideLoading() {
        inkeLoadingDialog.dismissIfAlive();
    }


    /**
     * This null initializer runs before the constructor body, so the LoadingDialog assigned in
     * initContent is kept.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    public void showLoading() {
        // Shows the LoadingDialog; hideLoading closes the InkeLoadingDialog.
        CommonUtil.showDialog(loadingDialog);
    }

    @Override
    public void onPaymentSelected(PaymentInfo paymentInfo) {
        // Called by the adapter, and the only place selectedPayment is assigned.
        this.selectedPayment = paymentInfo;
    }


    /**
     * Also initialized before the constructor body, so the view found in initPayMethodView stays
     * assigned.
     */
    PayMethodSelectView payMethodSelectView = null;
    private void initPayMethodView() {
        payMethodSelectView = findViewById(R.id.pay_method_select_view);
        // User picks go through selectPayMethod, which keeps payMethod and the view in step.
        payMethodSelectView.setOnSelectedListener(new PayMethodSelectView.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(int method) {
                selectPayMethod(method);
            }
        });

        // 默认选中微信
        selectPayMethod(2);
    }


    /**
     * Shows the loading dialog, then calls the four-argument weixin pay or the two-argument alipay
     * pay. A method matching neither makes no pay call, but the tracking event below is still
     * sent.
     */
    private void pay(final String paymethod) {
        if (selectedPayment == null) {
            return;
        }
        if (null != loadingDialog) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }

        if (paymethod.equals(WXPAY)) {
            presenter.pay(selectedPayment.id, "weixin", "", "");
        } else if (paymethod.equals(ALIPAY)) {
            presenter.pay(selectedPayment.id, "alipay");
        }

        TrackPayConfirm trackPayConfirm = new TrackPayConfirm();
        trackPayConfirm.enter = enter;
        // The level is CommonUtil.getPayLevel of the package's pay_money.
        trackPayConfirm.level = String.valueOf(CommonUtil.getPayLevel(selectedPayment.pay_money));
        Trackers.sendTrackData(trackPayConfirm);

    }

    private String payMethod = WXPAY;
    private static final String WXPAY = "weixin";
    private static final String ALIPAY = "alipay";

    /**
     * Maps picker codes to payMethod: 2 gives WXPAY and 1 gives ALIPAY. Any other code updates the
     * view but leaves payMethod unchanged.
     */
    private void selectPayMethod(int method) {
        payMethodSelectView.setSelected(method);
        switch (method) {
            case 2:
                payMethod = WXPAY;
                break;
            case 1:
                payMethod = ALIPAY;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click. Back closes directly, and confirm pays with
        // the current payMethod.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;

            case R.id.charge_confirm:
                pay(payMethod);
                break;

        }
    }

    private String source;

    /**
     * Hides the banner and clears the first-charge flag even when not showing. It sets
     * pendingDismiss and refreshes only while showing.
     */
    public void onEventMainThread(GiftWallEvent event) {
        PayContract.PayPresenter presenter = this.presenter;
        firstChargeBanner.setVisibility(View.GONE);
        UserManager.getInstance().setFirstChargeDone(false);
        if (null != presenter && isShowing()) {
            pendingDismiss = true;
            presenter.refresh();
        }
    }


    /**
     * The isRegistered check keeps a re-attach from registering twice, which EventBus rejects.
     */
    @Override
    public void onAttachedToWindow() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Pairs with the registration on attach, so a detached dialog receives no events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Any account event closes the sheet through safeDismiss.
     */
    public void onEventMainThread(AccountEvent event) {
        safeDismiss();
    }

}
