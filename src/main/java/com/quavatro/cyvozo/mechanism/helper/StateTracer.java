package com.quavatro.cyvozo.mechanism.helper;

/**
 * Flags a state flag that does not hold where the code expects it to, see {@link Checks}.
 */
public class StateTracer {

    public static void trace(boolean expected) {
        Checks.check(expected);
    }
}
