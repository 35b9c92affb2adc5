package com.quavatro.cyvozo.base.ui.display;

/**
 * Same conversions as {@link com.quavatro.cyvozo.base.ui.display.DensityUtil} (dpToPx, dp2px, screen sizes).
 */
public final class DisplayUtils extends com.quavatro.cyvozo.base.ui.display.DensityUtil {
    private DisplayUtils() {
    }
}
