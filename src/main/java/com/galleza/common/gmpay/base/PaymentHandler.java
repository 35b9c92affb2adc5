package com.galleza.common.gmpay.base;

import android.app.Activity;

import com.galleza.common.gmpay.callback.PayCallback;

/**
 * 支付抽象接口
 */
public interface PaymentHandler<T extends PayInfo> {

    /**
     * 拉起支付
     * @param activity 上下文
     * @param payRequest 支付请求参数
     * @param callback 回调
     */
    void pay(Activity activity, T payRequest, PayCallback callback);
}
