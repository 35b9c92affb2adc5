package com.quavatro.cyvozo.autotrack.utils;

import android.util.Log;

/**
 * Log lines of the auto-track module; debug and info lines only when the config is debuggable.
 */
public class AutoTrackLogger {
    private static final String TAG = "AutoTrack";
    private static volatile boolean debuggable;

    public static void setDebuggable(boolean debuggable) {
        AutoTrackLogger.debuggable = debuggable;
    }

    public static void d(String msg) {
        if (debuggable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
