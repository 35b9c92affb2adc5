package com.quavatro.cyvozo.mechanism.helper;

/**
 * Flags a broken assertion, see {@link Checks}.
 */
public class AssertHelper {

    public static void assertTrue(boolean condition) {
        Checks.check(condition);
    }
}
