package com.wellara.chorus.conn.util;

import android.util.Log;

/**
 * Checks that only run while enabled (debug builds): a failed check throws, reportIf logs.
 */
public final class DebugAssert {
    public static volatile boolean enabled = false;

    private DebugAssert() {
    }

    public static void checkArgument(boolean condition) {
        if (enabled && !condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean condition) {
        if (enabled && !condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkResult(boolean condition) {
        if (enabled && !condition) {
            throw new IllegalStateException("unexpected result");
        }
    }

    /**
     * Logs the formatted message as a warning when condition is true.
     */
    public static void reportIf(boolean condition, String format, Object... args) {
        if (condition) {
            Log.w("DebugAssert", String.format(format, args));
        }
    }
}
