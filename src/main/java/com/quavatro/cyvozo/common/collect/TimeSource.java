/*
 * Supplies current wall-clock milliseconds through one shared instance; the private constructor
 * means only this class can create instances.
 */
package com.quavatro.cyvozo.common.collect;

public class TimeSource {
    public static volatile TimeSource INSTANCE = new TimeSource();

    public static TimeSource getInstance() {
        return INSTANCE;
    }

    private TimeSource() {
        // hide the constructor
    }

    public long nowMillis() {
        return System.currentTimeMillis();
    }
}
