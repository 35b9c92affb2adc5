package com.quavatro.cyvozo.mechanism.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and durations as the app shows and stores them.
 */
public class DateHelper {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Now, in milliseconds.
     */
    public static long getCurrentDate() {
        return System.currentTimeMillis();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /**
     * Today as "yyyyMMdd", for keys of values counted per day.
     */
    public static String getDateString() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getToday() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    /**
     * Whether both times (ms) fall on the same calendar day.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "yyyy-MM-dd" of a date given as Calendar fields (month counted from 0).
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on; negative counts as 0.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String formatDuration(int seconds) {
        return formatDuration((long) seconds);
    }

    /**
     * How long ago time was, seen at now (both ms): 刚刚 under a minute, N分钟前 under an hour, N小时前 under a
     * day, 昨天 the day before, "MM-dd" within the year, else "yyyy-MM-dd".
     */
    public static String formatTime(long now, long time) {
        long diff = now - time;
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY && isSameDay(now, time)) {
            return diff / HOUR + "小时前";
        }
        if (isSameDay(now - DAY, time)) {
            return "昨天";
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(now);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time);
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
