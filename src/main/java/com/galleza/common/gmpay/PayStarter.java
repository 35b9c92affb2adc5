/*
 * Starts a payment by handing the activity, order data and callback to the chosen handler; the
 * type parameter ties each handler to its own order type.
 */
package com.galleza.common.gmpay;

import android.app.Activity;

import com.galleza.common.gmpay.callback.PayCallback;
import com.galleza.common.gmpay.base.PayInfo;
import com.galleza.common.gmpay.base.PaymentHandler;

/**
 * 暂仅支持微信、支付宝支付
 */
public class PayStarter {
    public static <T extends PayInfo> void start(PaymentHandler<T> handler, Activity activity, T payInfo, PayCallback callback) {
        handler.pay(activity, payInfo, callback);
    }
}
