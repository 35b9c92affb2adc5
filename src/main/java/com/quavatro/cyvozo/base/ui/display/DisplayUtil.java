package com.quavatro.cyvozo.base.ui.display;

import android.app.Activity;

/**
 * The conversions of {@link DensityUtil} plus the status bar helpers of
 * {@link com.galleza.common.ui.display.DisplayUtil}.
 */
public final class DisplayUtil extends DensityUtil {
    private DisplayUtil() {
    }

    public static int getStatusBarHeightPx(android.content.Context context) {
        return com.galleza.common.ui.display.DisplayUtil.getStatusBarHeightPx(context);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        com.galleza.common.ui.display.DisplayUtil.setLightStatusBar(activity, light);
    }
}
