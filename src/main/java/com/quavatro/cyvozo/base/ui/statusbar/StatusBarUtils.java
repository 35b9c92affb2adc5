package com.quavatro.cyvozo.base.ui.statusbar;

import android.content.Context;

import com.quavatro.cyvozo.base.ui.display.DensityUtil;

/**
 * Status bar facts.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** Height of the system status bar in px, 0 if the system names none. */
    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }
}
