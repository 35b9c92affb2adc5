package com.wellara.chorus.utils;

/**
 * The clock the app reads for time stamps.
 */
public final class TimeManager {
    private TimeManager() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
