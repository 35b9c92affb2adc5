/*
 * Sends tracker messages to the Android log under one shared tag, at debug, info or error level.
 */
package com.quavatro.cyvozo.tracker.utils;

import android.util.Log;

/**
 * Log of the tracker, under the tag "Trackers".
 */
public final class TrackerLogger {
    private static final String TAG = "Trackers";

    private TrackerLogger() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
