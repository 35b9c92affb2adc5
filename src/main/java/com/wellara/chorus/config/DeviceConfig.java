package com.wellara.chorus.config;

import android.os.Build;

/**
 * The device as sign-in requests describe it.
 */
public final class DeviceConfig {
    public static final String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

    private DeviceConfig() {
    }
}
