/*
 * One Handler bound to the main looper, created when the class loads. post lets any thread queue a
 * Runnable onto the UI thread and returns Handler.post's result.
 */
package com.cyvozo.gift.common;

import android.os.Handler;
import android.os.Looper;

@Deprecated
public final class MainHandler {
    private static Handler mainHandler = new Handler(Looper
            .getMainLooper());

    private static Object lock = new Object();

    public static Handler getHandler() {
        return mainHandler;
    }

    public static boolean post(Runnable r) {
        if (mainHandler != null) {
            return mainHandler.post(r);
        } else {
            return false;
        }
    }
}
