/*
 * Shows a toast from any thread by running ToastManager.show on the main thread. When called from
 * another thread, it posts the call to a main-looper Handler.
 */
package com.quavatro.cyvozo.base.ui.toast;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * Toast Util,Can be used in non-UI thread
 */
public class ToastUtils {

    public static void show(final String message) {
        if (!TextUtils.isEmpty(message)) {
            showOnMainThread(message);
        } else {
            // Null or empty messages are not shown. The Exception is logged only to record the
            // caller's stack trace.
            Log.e("ToastUtils", "show empty message", new Exception());
        }
    }

    private static void showOnMainThread(final String message) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastManager.show(message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    ToastManager.show(message);
                }
            });
        }
    }
}
