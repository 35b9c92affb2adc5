package com.wellara.chorus.utils;

import java.util.Locale;

/**
 * Song durations as "m:ss".
 */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /**
     * seconds as minutes and two-digit seconds: 245 gives "4:05"; negative values give "0:00".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
