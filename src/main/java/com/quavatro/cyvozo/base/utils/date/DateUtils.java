package com.quavatro.cyvozo.base.utils.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the device's time zone.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * @param millis  time since the epoch in milliseconds
     * @param pattern a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss"
     */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
