/*
 * Converts with the system-wide density from Resources.getSystem(), not a context's, so no context
 * is needed. Every alias routes to dp2px, px2dp or realMetrics.
 */
package com.galleza.common.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * dp/px conversion with the system display density, and the screen size in pixels.
 */
public class DensityUtils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * density() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    public static int dipToPx(int dp) {
        return dp2px(dp);
    }

    public static int dp(float dp) {
        return dp2px(dp);
    }

    public static int px2dp(float px) {
        // Same rounding the other way: 28 px at density 2.75 is about 10.18, plus 0.5 truncates to
        // 10.
        return (int) (px / density() + 0.5f);
    }

    public static int pxToDp(float px) {
        return px2dp(px);
    }

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // A null context falls back to the system display metrics instead of failing.
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            // setTo copies the values, so the shared system metrics object is never handed out.
            metrics.setTo(Resources.getSystem().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }
}
