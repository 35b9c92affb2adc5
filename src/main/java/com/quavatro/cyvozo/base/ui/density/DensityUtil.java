package com.quavatro.cyvozo.base.ui.density;

/**
 * Same conversions as {@link com.quavatro.cyvozo.base.ui.display.DensityUtil} (dp2px).
 */
public final class DensityUtil extends com.quavatro.cyvozo.base.ui.display.DensityUtil {
    private DensityUtil() {
    }
}
