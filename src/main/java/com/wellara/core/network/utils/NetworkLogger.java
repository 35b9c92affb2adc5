/*
 * Static helpers that write debug, info and error lines to Android's log under one tag;
 * String.valueOf turns a null message into the text "null".
 */
package com.wellara.core.network.utils;

import android.util.Log;

/**
 * Log lines of the network layer under one tag.
 */
public final class NetworkLogger {
    private static final String TAG = "IKNetwork";

    private NetworkLogger() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
