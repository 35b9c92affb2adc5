package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.logger.AppLogger;

/**
 * Flags a broken expectation in the log (with the caller's stack) without stopping the app.
 */
public class Checks {

    public static void check(boolean condition) {
        if (!condition) {
            AppLogger.warn(new IllegalStateException("check failed"), "check failed");
        }
    }
}
