package com.quavatro.cyvozo.business.user.account.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;

/**
 * Toast for a running task: showLoading keeps a long toast up until dismiss; the outcome
 * (showSuccess, showFailure, show) goes up as an ordinary toast that dismiss leaves alone. Callable
 * from any thread.
 */
public final class LoadingToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast loadingToast;

    private LoadingToast() {
    }

    public static void showLoading(final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cancelLoading();
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                loadingToast = Toast.makeText(ContextUtils.getAppContext(), message, Toast.LENGTH_LONG);
                loadingToast.show();
            }
        });
    }

    public static void showSuccess(String message) {
        show(message);
    }

    public static void showFailure(String message) {
        show(message);
    }

    public static void show(final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cancelLoading();
                ToastUtils.show(message);
            }
        });
    }

    /** Takes down the loading toast, if one is up. */
    public static void dismiss() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                cancelLoading();
            }
        });
    }

    private static void cancelLoading() {
        if (loadingToast != null) {
            loadingToast.cancel();
            loadingToast = null;
        }
    }
}
