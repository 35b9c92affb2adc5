/*
 * Connects the charge screens' PayView to PayModel requests. refresh pushes the balance to the
 * view, requestPayChannel pushes the package list with its loading and error states, and pay
 * creates an order for the "weixin" or "alipay" manner and hands it to PayStarter with the
 * matching pay handler. Paying needs an Activity, found from the context or from the view; without
 * one, no order is requested. Only Alipay results are reported to the server from here.
 */
package com.quavatro.cyvozo.business.commercial.pay.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.cyvozo.gift.giftwall.event.GiftWallEvent;
import com.cyvozo.gift.giftwall.event.PaySuccessEvent;
import com.galleza.common.gmpay.PayStarter;
import com.galleza.common.gmpay.alipay.AlipayOrder;
import com.galleza.common.gmpay.alipay.AlipayPayment;
import com.galleza.common.gmpay.callback.PayCallback;
import com.galleza.common.gmpay.wechat.pay.WechatPayHandler;
import com.galleza.common.gmpay.wechat.pay.WechatPayRequest;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.business.commercial.pay.PayContract;
import com.quavatro.cyvozo.business.commercial.pay.crypto.AesDecryptor;
import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.business.commercial.pay.model.PayCtrl;
import com.quavatro.cyvozo.business.commercial.pay.model.PayModel;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.pay.entity.PaymentAlipay;
import com.quavatro.cyvozo.pay.entity.PaymentWechat;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;
import com.wellara.chorus.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;
import rx.functions.Action1;

/**
 * Presenter of the old charge screens. A WeChat payment ends in WXPayEntryActivity (which posts
 * GiftWallEvent); an Alipay payment is reported here, in the same way.
 */
public class PayPresenterImpl implements PayContract.PayPresenter {

    /**
     * Manners are compared exactly and case-sensitively in pay; any other value, null included,
     * makes no request.
     */
    private static final String WXPAY = "weixin";
    private static final String ALIPAY = "alipay";

    /**
     * findActivity searches this first; if it neither is nor wraps an Activity, the search falls
     * back to the view.
     */
    private final Context context;
    private final PayContract.PayView view;
    private final PayModel model;

    public PayPresenterImpl(Context context, PayContract.PayView view, PayModel model) {
        this.context = context;
        this.view = view;
        this.model = model;
    }

    @Override
    public void refresh() {
        // Only a successful reply that has an account and dm_error 0 reaches the view. Any other
        // reply, or a failed request, leaves the shown balance as it is, and a failure is only
        // logged.
        model.loadUserAccount().subscribe(new Action1<ModelHttpResponse<UserAccountResultModel>>() {
            @Override
            public void call(ModelHttpResponse<UserAccountResultModel> result) {
                UserAccountResultModel data = result.getData();
                if (result.isSuccess() && data != null && data.account != null && data.dm_error == 0) {
                    view.setUserAccount(data);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.error("load account failed: " + throwable);
            }
        });
    }

    @Override
    public void requestPayChannel(String channel) {
        view.showStateLoading();
        model.loadPaymentInfo(channel).subscribe(new Action1<ModelHttpResponse<PaymentInfoListModel>>() {
            @Override
            public void call(ModelHttpResponse<PaymentInfoListModel> result) {
                // Both loading indicators are hidden before the branch, so either outcome ends the
                // loading state. A reply that is not a success, or has no data or a null payments
                // list, counts as an error.
                view.hideStateLoading();
                view.hideLoading();
                PaymentInfoListModel data = result.getData();
                if (result.isSuccess() && data != null && data.payments != null) {
                    view.setDiamondPackage(data);
                } else {
                    view.onDataError();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideStateLoading();
                view.hideLoading();
                view.onDataError();
            }
        });
    }

    @Override
    public void pay(int chargeId, String manner) {
        // Empty extend fields; createParam would also turn null into "".
        pay(chargeId, manner, "", "");
    }

    @Override
    public void pay(final int chargeId, String manner, String extendAct, String extendData) {
        // The Activity is found before showLoading, so an early exit only has to dismiss the
        // dialog. It is captured here for the pay step that runs later in the reply callback.
        final Activity activity = findActivity();
        if (activity == null) {
            Logger.error("pay: no activity to pay from");
            view.dismissLoadingDialog();
            return;
        }
        view.showLoading();
        if (WXPAY.equals(manner)) {
            model.createWechatOrder(chargeId, extendAct, extendData).subscribe(new Action1<ModelHttpResponse<PaymentWechat>>() {
                @Override
                public void call(ModelHttpResponse<PaymentWechat> result) {
                    // Dismissed first, so the loading dialog closes both on failure and before the
                    // pay app starts.
                    view.dismissLoadingDialog();
                    PaymentWechat order = result.getData();
                    if (!result.isSuccess() || order == null) {
                        onOrderFailed(result.getErrorMessage());
                        return;
                    }
                    // chargeId goes along so WXPayEntryActivity can report it as payReportId.
                    payWithWechat(activity, chargeId, order);
                }
            }, orderError());
        } else if (ALIPAY.equals(manner)) {
            model.createAlipayOrder(chargeId, extendAct, extendData).subscribe(new Action1<ModelHttpResponse<PaymentAlipay>>() {
                @Override
                public void call(ModelHttpResponse<PaymentAlipay> result) {
                    view.dismissLoadingDialog();
                    PaymentAlipay order = result.getData();
                    if (!result.isSuccess() || order == null) {
                        onOrderFailed(result.getErrorMessage());
                        return;
                    }
                    payWithAlipay(activity, order);
                }
            }, orderError());
        } else {
            // No request is made for an unknown manner; this only closes the loading shown at
            // showLoading.
            view.dismissLoadingDialog();
        }
    }

    private void payWithWechat(Activity activity, int chargeId, PaymentWechat order) {
        // WXPayEntryActivity reports the result of this order.
        WXPayEntryActivity.orderId = order.getOrder();
        // These are static fields, set before the pay app starts so the entry activity can read
        // them. A second WeChat order started before the first returns overwrites them.
        WXPayEntryActivity.payReportId = String.valueOf(chargeId);
        WechatPayRequest request = new WechatPayRequest();
        request.setAppId("YOUR_WECHAT_APP_ID");
        request.setPartnerId(order.getPartnerid());
        request.setPrepayId(order.getPrepayid());
        // This fixed package value is what the WeChat app-pay request expects.
        request.setPackageValue("Sign=WXPay");
        request.setNonceStr(order.getNoncestr());
        request.setTimeStamp(String.valueOf(order.getTimestamp()));
        request.setSign(order.getSign());
        // reportSuccess is false: the WeChat success path runs in WXPayEntryActivity, so this
        // callback's onSuccess returns at once. Its failure and cancel toasts are still shown.
        PayStarter.start(WechatPayHandler.getInstance(), activity, request, new ResultCallback(order.getOrder(), false));
    }

    private void payWithAlipay(Activity activity, PaymentAlipay order) {
        AlipayOrder request = new AlipayOrder();
        // The order string arrives encrypted in sign_date and is decrypted before Alipay receives
        // it.
        request.setOrderString(AesDecryptor.decrypt(order.getSign_date()));
        PayStarter.start(new AlipayPayment(), activity, request, new ResultCallback(order.getOrder(), true));
    }

    /**
     * Shared by both order requests. A transport failure closes the loading dialog just as a
     * rejected reply does.
     */
    private Action1<Throwable> orderError() {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.dismissLoadingDialog();
                onOrderFailed(throwable.getMessage());
            }
        };
    }

    /**
     * Server rejections and request failures both end here. The view only gets onDataError; the
     * message itself is only logged.
     */
    private void onOrderFailed(String message) {
        Logger.error("create order failed: " + message);
        view.onDataError();
    }

    /** The context given, or else the activity the view lives in. */
    private Activity findActivity() {
        // Search order: the given context, then a Dialog view's owner activity (or the dialog's
        // own context), then a View's context.
        Activity activity = unwrap(context);
        if (activity == null && view instanceof Dialog) {
            Dialog dialog = (Dialog) view;
            activity = dialog.getOwnerActivity() != null ? dialog.getOwnerActivity() : unwrap(dialog.getContext());
        }
        if (activity == null && view instanceof View) {
            activity = unwrap(((View) view).getContext());
        }
        return activity;
    }

    /**
     * Follows ContextWrapper base contexts until an Activity turns up. For example, a
     * ContextThemeWrapper around an Activity returns that Activity after one step; a context that
     * is neither ends the walk with null.
     */
    private static Activity unwrap(Context ctx) {
        while (ctx != null) {
            if (ctx instanceof Activity) {
                return (Activity) ctx;
            }
            ctx = ctx instanceof ContextWrapper ? ((ContextWrapper) ctx).getBaseContext() : null;
        }
        return null;
    }

    /**
     * Alipay's result comes back here; a successful one is told to the server and posted as
     * GiftWallEvent, like WXPayEntryActivity does for WeChat.
     */
    private class ResultCallback implements PayCallback {
        /**
         * The server order id: it is sent in the status report and set on the GiftWallEvent.
         */
        private final String orderId;
        private final boolean reportSuccess;

        ResultCallback(String orderId, boolean reportSuccess) {
            this.orderId = orderId;
            this.reportSuccess = reportSuccess;
        }

        @Override
        public void onSuccess() {
            if (!reportSuccess) {
                return;
            }
            // The status report is fire-and-forget: its reply is ignored and a failure only
            // logged. The events below are posted at once, whatever the report's outcome.
            PayCtrl.submitPaymentStatus(orderId, "9000", "").subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.error("statusNotify failed: " + throwable);
                }
            });
            // GiftWallEvent carries the order id and goes first; PaySuccessEvent follows, both on
            // the default bus.
            GiftWallEvent event = new GiftWallEvent();
            event.orderId = orderId;
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(new PaySuccessEvent());
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failure toast showing the pay handler's code and message; nothing is reported to
            // the server.
            ToastUtil.show("支付失败(" + code + "): " + msg);
        }

        @Override
        public void onCancel() {
            // A cancellation toast only; no report and no event.
            ToastUtil.show("取消支付");
        }
    }
}
