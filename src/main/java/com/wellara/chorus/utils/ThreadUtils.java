package com.wellara.chorus.utils;

import android.os.Process;

/**
 * Set-up of the app's own worker threads.
 */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /**
     * Called first on a drawing thread: gives it display priority.
     */
    public static void init() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        } catch (RuntimeException ignored) {
            // not allowed on this thread
        }
    }
}
