package com.quavatro.cyvozo.base.utils.android;

/**
 * Device-dependent switches of the UI.
 */
public final class DeviceFlags {
    /** Whether pages hide the system navigation bar (off on all devices the app knows). */
    public static volatile boolean hideNavigationBar = false;

    private DeviceFlags() {
    }
}
