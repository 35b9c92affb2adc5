/*
 * Every post goes to one Handler bound to the main looper, so tasks posted from any thread run on
 * the main thread in posting order.
 */
package com.wellara.chorus.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class MainThreadHandler {
    /**
     * The delay of postDelayed(Runnable).
     */
    public static final long DEFAULT_DELAY_MS = 2000;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadHandler() {
    }

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task) {
        handler.postDelayed(task, DEFAULT_DELAY_MS);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    /**
     * Only pending posts of this same Runnable instance are removed, so a task must be kept in a
     * variable to be cancelled.
     */
    public static void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }
}
