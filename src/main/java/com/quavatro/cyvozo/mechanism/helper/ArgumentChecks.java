package com.quavatro.cyvozo.mechanism.helper;

/**
 * Flags an unexpected argument, see {@link Checks}.
 */
public class ArgumentChecks {

    public static void check(boolean condition) {
        Checks.check(condition);
    }
}
