/*
 * Uses the application context, so a toast does not depend on any activity; showToast only
 * forwards to show.
 */
package com.wellara.chorus.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

/**
 * Short toasts from any thread; empty texts are not shown.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Protected rather than private so that ToastUtil can extend this class.
     */
    protected ToastUtils() {
    }

    public static void show(final String text) {
        final Context context = ResourceUtils.getAppContext();
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Toasts are made on the main thread: called there, the toast shows at once; from any
        // other thread it is posted to the main-looper handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(String text) {
        show(text);
    }
}
