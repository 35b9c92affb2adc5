/*
 * Static helpers that read window and display state: screen size from the default display metrics,
 * keyguard state, status bar height, window flags and the content view's aspect ratio. Only the
 * status bar height is cached, in static fields guarded by the class lock of the synchronized
 * getter.
 */
package com.quavatro.cyvozo.common.widget;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {

    /**
     * Set only after a successful lookup, so a failed lookup is retried on the next call.
     */
    private static boolean statusBarHeightLoaded = false;
    /**
     * Pixel value returned until the system dimension has been read.
     */
    private static int statusBarHeight = 50;

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static boolean isKeyguardLocked(final Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static synchronized int getStatusBarHeight(final Context context) {
        if (!statusBarHeightLoaded) {
            // An id of 0 means the platform dimension was not found, and the default of 50 is
            // returned.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                statusBarHeightLoaded = true;
            }
        }
        return statusBarHeight;
    }

    public static boolean hasTranslucentStatus(Activity activity) {
        // The SDK level is checked first, so the translucent-status flag is read only on KitKat
        // and later; older versions report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static boolean isFullscreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean hasFitsSystemWindows(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Reads the first child of the content frame, so the activity must already have set
            // its content view.
            return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getFitsSystemWindows();
        }
        return false;
    }

    public static int getHalfScreenWidthOffset(Context context) {
        // Half the screen width minus 10 pixels; a 1080-pixel-wide screen gives 530.
        return getScreenWidth(context) / 2 - 10;
    }

    public static float getAspectRatio(Activity activity) {
        if (activity == null) return 1.0f;
        Rect rect = new Rect();
        View content = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        content.getDrawingRect(rect);
        // Float division: a 1080 by 1920 content rect gives 0.5625, while a zero height gives
        // Infinity, or NaN when the width is also zero.
        float ratio = ((float) rect.width()) / rect.height();
        return ratio;
    }
}
