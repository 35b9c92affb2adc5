package com.quavatro.cyvozo.tracker.utils;

import android.os.Build;

/**
 * Android version checks.
 */
public final class AndroidVersion {
    /** Android 4.2 (API 17) or later. */
    public static final boolean AT_LEASET_17 = Build.VERSION.SDK_INT >= 17;

    private AndroidVersion() {
    }
}
