package com.quavatro.cyvozo.base.utils.android;

import android.os.Build;

/**
 * Facts about the Android runtime the app runs on.
 */
public final class AndroidEnv {
    /** Whether AsyncTask.executeOnExecutor is available (API 11 and up). */
    public static final boolean canUseExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    private AndroidEnv() {
    }
}
