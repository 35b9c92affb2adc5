package com.quavatro.cyvozo.mechanism.helper;

/**
 * Relative time of a list item, see {@link DateHelper#formatTime(long, long)}.
 */
public class TimeFormatter {

    public static String format(long now, long time) {
        return DateHelper.formatTime(now, time);
    }
}
