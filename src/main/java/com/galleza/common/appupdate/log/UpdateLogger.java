/*
 * Static wrappers over android Log that check one switch and write under a single tag, with the
 * caller's tag as a message prefix.
 */
package com.galleza.common.appupdate.log;

import android.util.Log;

/**
 * Log of the update flow, on while AppUpdateConfig.setLogEnabled(true).
 */
public class UpdateLogger {
    private static final String TAG = "AppUpdate";
    /**
     * volatile, so a change made on one thread is seen by logging on other threads; logging stays
     * on until this is set false.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        UpdateLogger.enabled = enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }

    public static void error(String message, Throwable error) {
        if (enabled) {
            Log.e(TAG, message, error);
        }
    }
}
