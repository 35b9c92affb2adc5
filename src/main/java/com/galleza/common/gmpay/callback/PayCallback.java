package com.galleza.common.gmpay.callback;

/**
 * 支付回调
 */
public interface PayCallback {

    /**
     * 支付成功回调
     */
    void onSuccess();

    /**
     * 支付失败回调
     * @param code 错误码
     * @param msg 消息提示
     */
    void onFailure(int code, String msg);

    /**
     * 支付取消回调，APP 需要做相应的 UI 处理
     */
    void onCancel();
}
