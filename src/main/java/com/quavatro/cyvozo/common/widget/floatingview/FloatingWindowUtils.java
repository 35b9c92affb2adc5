/*
 * Reads the screen size in pixels from the context's display metrics for placing the floating
 * window.
 */
package com.quavatro.cyvozo.common.widget.floatingview;

import android.content.Context;

/**
 * Screen sizes for placing the floating window.
 */
public final class FloatingWindowUtils {
    private FloatingWindowUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
