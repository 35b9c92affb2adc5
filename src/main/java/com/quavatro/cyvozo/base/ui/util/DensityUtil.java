package com.quavatro.cyvozo.base.ui.util;

/**
 * Same conversions as {@link com.quavatro.cyvozo.base.ui.display.DensityUtil} (dip2px, dp2px, screen sizes).
 */
public final class DensityUtil extends com.quavatro.cyvozo.base.ui.display.DensityUtil {
    private DensityUtil() {
    }
}
