package com.quavatro.cyvozo.base.utils.android;

/**
 * Device-dependent features.
 */
public final class DeviceUtils {
    /** Whether the brand launchers that draw their own notification icons get the app's brand icon. */
    public static final boolean IS_BRAND_ICON_ENABLED = true;

    private DeviceUtils() {
    }
}
