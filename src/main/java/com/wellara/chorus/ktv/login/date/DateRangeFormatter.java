package com.wellara.chorus.ktv.login.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts sent to the server.
 */
public final class DateRangeFormatter {
    private static final DateRangeFormatter instance = new DateRangeFormatter();

    private DateRangeFormatter() {
    }

    public static DateRangeFormatter getInstance() {
        return instance;
    }

    /**
     * "yyyy-MM-dd" of a year, a zero-based month (as Calendar.MONTH) and a day: (1996, 0, 5) gives
     * "1996-01-05".
     */
    public static String format(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * Now, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
