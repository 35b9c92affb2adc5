/*
 * Shows a centered first-charge offer with reward previews, a WeChat/Alipay radio choice and a
 * confirm button that pays for one fixed package. Construction inflates the layout, wraps a new
 * PayModel in a PayPresenterImpl and binds the views. Checking a radio button sets payMethod and
 * asks the presenter for that channel. Results come back through PayView: setDiamondPackage stores
 * the getPaymentInfoByNum(60) entry in selectedPayment, and setUserAccount closes the dialog.
 * While attached it listens on EventBus, refreshing on a GiftWallEvent and closing on an
 * AccountEvent.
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
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.business.commercial.pay.PayContract;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfo;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.presenter.PayPresenterImpl;
import com.quavatro.cyvozo.business.commercial.pay.model.PayModel;
import com.quavatro.cyvozo.common.util.CommonUtil;
import com.quavatro.cyvozo.common.plugin.model.FirstChargeModel;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.event.AccountEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFirstPayScreenClick;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import de.greenrobot.event.EventBus;

/**
 * Listens to its own radio group and serves as the presenter's view; there is no package list,
 * only the one stored package.
 */
public class FirstChargeDialog extends CommonDialog implements RadioGroup.OnCheckedChangeListener, PayContract.PayView {

    private static final String WXPAY = "weixin";
    private static final String ALIPAY = "alipay";
    private Context context;
    private PayModel payModel;
    private PayContract.PayPresenter presenter;
    private String source;
    private RadioButton wxButton;
    private RadioButton aliButton;
    private RadioGroup payGroup;
    private PaymentInfo selectedPayment;
    private Button confirmButton;
    private SimpleDraweeView headFrameImage;
    private TextView headFrameText;
    private SimpleDraweeView verifyImage;
    private TextView verifyText;

    /**
     * All setup, including the presenter, happens here, before the dialog is shown.
     */
    public FirstChargeDialog(Context context, String source) {
        super(context, R.style.first_charge_dialog);
        this.context = context;
        this.source = source;
        initWindow();
    }

    private void initWindow() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.layout_first_charge_dialog, null));
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            dialogWindow.setGravity(Gravity.CENTER);
        }
        setCanceledOnTouchOutside(true);
        payModel = new PayModel();
        presenter = new PayPresenterImpl(getOwnerActivity(), this, payModel);
        initViews();
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(getContext());
        verifyImage = findViewById(R.id.iv_verify);
        verifyText = findViewById(R.id.tv_verify);
        headFrameImage = findViewById(R.id.iv_head_frame);
        headFrameText = findViewById(R.id.tv_head_frame);
        payGroup = findViewById(R.id.rg_pay);
        wxButton = findViewById(R.id.rb_wx);
        aliButton = findViewById(R.id.rb_ali);
        confirmButton = findViewById(R.id.charge_confirm);

        // Clicks on iv_tips and v_bottom_space also reach onClick.
        confirmButton.setOnClickListener(this);
        findViewById(R.id.iv_tips).setOnClickListener(this);
        findViewById(R.id.v_bottom_space).setOnClickListener(this);
        payGroup.setOnCheckedChangeListener(this);

        // When this changes the checked button, the group listener switches payMethod from its
        // ALIPAY initial value to WXPAY and sends the first channel request, "0". Field
        // initializers have already run at this point, because they run before the constructor
        // body.
        wxButton.setChecked(true);
        // Reward previews come from UserManager, not from the presenter.
        refreshUserInfo();
    }

    /**
     * Each preview is filled only when UserManager returns its info; a null info leaves that image
     * and text as laid out.
     */
    public void refreshUserInfo() {
        FirstChargeModel.HeadFrameInfo headFrameInfo = UserManager.getInstance().getHeadFrameInfo();
        if (headFrameInfo != null) {
            ImageLoader.loadImage(headFrameImage, headFrameInfo.url, ImageRequest.CacheChoice.DEFAULT);
            // durations are in seconds, shown as days
            headFrameText.setText(String.format("%s(%s天)", headFrameInfo.avatar_name, headFrameInfo.can_have_days / 86400));
        }
        FirstChargeModel.VerifyInfo verifyInfo = UserManager.getInstance().getVerifyInfo();
        if (verifyInfo != null) {
            ImageLoader.loadImage(verifyImage, verifyInfo.verifyed_url, ImageRequest.CacheChoice.DEFAULT);
            // The duration is divided by 86400 as well, so a duration of 172800 shows 2.
            verifyText.setText(String.format("%s(%s天)", verifyInfo.verify_reason, verifyInfo.duration / 86400));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_wx:
                payMethod = WXPAY;
                requestPayChannel();
                break;
            case R.id.rb_ali:
                payMethod = ALIPAY;
                requestPayChannel();
                break;
        }
    }

    /**
     * Sends "1" when payMethod is ALIPAY and "0" otherwise.
     */
    private void requestPayChannel() {
        if (presenter == null) return;

        if (ALIPAY.equals(payMethod)) {
            presenter.requestPayChannel("1");
        } else {
            presenter.requestPayChannel("0");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.v_bottom_space:
                safeDismiss();
                break;
            case R.id.charge_confirm:
                pay(payMethod);
                break;
            case R.id.iv_tips:
                new FirstChargeTipsDialog(context).safeShow();
                break;

        }
    }

    private String payMethod = ALIPAY;

    /**
     * This null initializer runs before the constructor body, so the LoadingDialog assigned in
     * initViews is kept.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * With no package stored, it shows an error toast and stops. Otherwise it shows loading, calls
     * the weixin or alipay pay variant and sends a click tracking event.
     */
    private void pay(final String paymethod) {
        if (selectedPayment == null) {
            ToastUtil.show("数据出错，请稍后重试");
            return;
        }
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        if (paymethod.equals(WXPAY)) {
            presenter.pay(selectedPayment.id, "weixin", "", "");
        } else if (paymethod.equals(ALIPAY)) {
            presenter.pay(selectedPayment.id, "alipay");
        }
        TrackFirstPayScreenClick trackFirstPayScreenClick = new TrackFirstPayScreenClick();
        Trackers.sendTrackData(trackFirstPayScreenClick);
    }

    /**
     * Clears the first-charge flag and refreshes only while showing; the close then happens in
     * setUserAccount.
     */
    public void onEventMainThread(GiftWallEvent event) {
        PayContract.PayPresenter presenter = this.presenter;
        UserManager.getInstance().setFirstChargeDone(false);
        if (null != presenter && isShowing()) {
            presenter.refresh();
        }
    }

    /**
     * Any account result closes the dialog while it is showing; the balance itself is never
     * displayed.
     */
    @Override
    public void setUserAccount(UserAccountResultModel info) {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void setDiamondPackage(PaymentInfoListModel list) {
        PaymentInfo payment = list.getPaymentInfoByNum(60); //默认60钻

        selectedPayment = payment;
    }

    @Override
    public void onDataError() {
        ToastUtil.show("数据出错，请稍后重试");
    }

    @Override
    public void showLoading() {
        CommonUtil.showDialog(loadingDialog);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onAttachedToWindow() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Account events close the offer through safeDismiss.
     */
    public void onEventMainThread(AccountEvent event) {
        safeDismiss();
    }

    /**
     * Shows only when the base context is an Activity that is not finishing and, on API 17+, not
     * destroyed. Exceptions from show() are logged, not rethrown. This is returned for chaining.
     */
    public FirstChargeDialog safeShow() {
        if (isShowing()) return this;

        Context dialogContext = ((ContextWrapper) getContext()).getBaseContext();
        if (dialogContext instanceof Activity) {
            Activity activity = (Activity) dialogContext;
            if (activity.isFinishing()) return this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isDestroyed()) {
                    try {
                        show();
                    } catch (Exception e) {
                        Logger.log(e.getMessage());
                    }
                }

            } else {
                try {
                    show();
                } catch (Exception e) {
                    Logger.log(e.getMessage());
                }
            }
        }

        return this;
    }

    /**
     * Skips dismiss while the base Activity is finishing or destroyed. A base context that is not
     * an Activity is dismissed directly.
     */
    public FirstChargeDialog safeDismiss() {
        if (!isShowing()) return this;

        Context dialogContext = ((ContextWrapper) getContext()).getBaseContext();
        if (dialogContext instanceof Activity) {
            Activity activity = (Activity) dialogContext;
            if (activity.isFinishing()) return this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!activity.isDestroyed()) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }

        return this;
    }
}
