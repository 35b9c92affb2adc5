package com.jl.common.tools;

import java.util.Calendar;

/**
 * Times in seconds since the epoch.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The current time in seconds (the device clock; no server time is known to the SDK).
     */
    public static long getLongServerTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The end of the local day that contains the given time, i.e. the next midnight, in seconds.
     */
    public static long getEndDayTime(long timeInSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInSeconds * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }
}
