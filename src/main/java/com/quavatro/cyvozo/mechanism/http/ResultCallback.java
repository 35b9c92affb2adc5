package com.quavatro.cyvozo.mechanism.http;

/**
 * 成功or失败回调
 * @param <T>
 */
public interface ResultCallback<T> {

    /**
     * There is no separate failure method, so failure has to be expressed through result or code.
     */
    void onStart();
    /**
     * 请求结果
     */
    void onResult(T result, final int code);
}
