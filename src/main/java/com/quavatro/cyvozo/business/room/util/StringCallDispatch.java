package com.quavatro.cyvozo.business.room.util;

import android.text.TextUtils;

/**
 * 封装了 String 类型的结果回调方法的辅助类。
 */
public class StringCallDispatch {

    /**
     * 用于回调 String 类型的 Callback，供 {@link StringCallDispatch#invokeIfNotEmpty(StringCallback, String, int)} 内部回调使用。
     */
    public interface StringCallback {

        /**
         * 封装回调方法.
         */
        void accept(String result);
    }

    /**
     * 判断 result 不为空的时候回调回去.
     */
    public static void invokeIfNotEmpty(StringCallback callback, String result, int dummy) {
        // Null or empty results are dropped silently; dummy is never read.
        if (callback != null && !TextUtils.isEmpty(result)) {
            callback.accept(result);
        }
    }
}
