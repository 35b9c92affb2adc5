package com.quavatro.cyvozo.base.utils.android;

import android.os.Build;

/**
 * Platform level checks, read once.
 */
public final class SdkVersion {
    /** Android 3.0 (API 11) or later: the clip-data clipboard API exists. */
    public static final boolean atLeastHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private SdkVersion() {
    }
}
