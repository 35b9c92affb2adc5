/*
 * Turns a message timestamp into a chat header label relative to the current device time. format
 * passes null through, then formatRelativeTime compares calendar fields of now and the send time
 * and picks a label: HH:mm for today, a yesterday prefix, a weekday label within the same week, a
 * month-day pattern with a period-of-day label within the same year, and a full pattern with the
 * year otherwise. The small SimpleDateFormat helpers render the chosen pattern.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MessageDateFormatter implements DateFormatter.DateHeadersFormatter {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday and index 6 is Saturday.
     */
    private String[] weekdays = new String[]{
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"
    };

    @Override
    public String format(Date date) {

        if (date == null) {
            return null;
        }
        return formatRelativeTime(date.getTime());
    }

    /**
     * The argument is epoch milliseconds despite its name; both calendars use the default time
     * zone and locale.
     */
    private String formatRelativeTime(long sec) {
        Calendar sendCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        sendCalendar.setTimeInMillis(sec);

        // 0 - 5：凌晨
        // 6 - 11：早上
        // 12：中午
        // 13 - 17：下午
        // 18 - 23：晚上
        String hourStr;
        int hour = sendCalendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            hourStr = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            hourStr = "早上";
        } else if (hour == 12) {
            hourStr = "中午";
        } else if (hour > 12 && hour < 18) {
            hourStr = "下午";
        } else if (hour >= 18) {
            hourStr = "晚上";
        } else {
            hourStr = "";
        }

        // The period label sits between the day and HH:mm; its characters are not pattern letters,
        // so SimpleDateFormat prints them literally, and HH stays on the 24-hour clock.
        String pattern = "M月d日 " + hourStr + "HH:mm";

        String patternWithYear = "yyyy年" + pattern;

        // Yesterday is checked first on a cloned calendar shifted back one day, so it also matches
        // across month and year edges, e.g. 28 February when today is 1 March.
        Calendar yesterdayCalendar = (Calendar) currentCalendar.clone();
        yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
        if (yesterdayCalendar.get(Calendar.YEAR) == sendCalendar.get(Calendar.YEAR)
                && yesterdayCalendar.get(Calendar.MONTH) == sendCalendar.get(Calendar.MONTH)
                && yesterdayCalendar.get(Calendar.DAY_OF_MONTH) == sendCalendar.get(Calendar.DAY_OF_MONTH)) {
            return "昨天 " + formatHourMinute(sec);
        }

        boolean isSameYear = (currentCalendar.get(Calendar.YEAR)
                == sendCalendar.get(Calendar.YEAR));

        if (!isSameYear) { //not this year
            return formatWithDatePattern(sec, patternWithYear);
        }

        boolean isSameMonth = isSameYear && (currentCalendar.get(Calendar.MONTH)
                == sendCalendar.get(Calendar.MONTH));

        if (!isSameMonth) { //not this month
            return formatWithPattern(sec, pattern);
        }

        // Only dates from the current month reach here; a future send date gives a negative
        // difference and falls through to the default pattern.
        int dayOfCurrMonth = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int dayOfSendMonth = sendCalendar.get(Calendar.DAY_OF_MONTH);

        switch (dayOfCurrMonth - dayOfSendMonth) {
            case 0:
                return formatHourMinute(sec);
            case 1:
                return "昨天 " + formatHourMinute(sec);
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Dates 2 to 6 days back get a weekday label only if WEEK_OF_MONTH matches, which
                // depends on the locale's first day of week; a Sunday send date uses the date
                // pattern instead.
                boolean isSameWeek = (currentCalendar.get(Calendar.WEEK_OF_MONTH)
                        == sendCalendar.get(Calendar.WEEK_OF_MONTH));
                if (isSameWeek) { //this week
                    // 周日，周一，周二，。。。。周六
                    int dayOfWeek = sendCalendar.get(Calendar.DAY_OF_WEEK);
                    if (dayOfWeek != 1) {
                        // Example: sent Tuesday at 09:30 while today is Thursday of the same week
                        // gives the Tuesday label directly followed by 09:30, with no space.
                        return weekdays[sendCalendar.get(Calendar.DAY_OF_WEEK) - 1] + formatHourMinute(sec);
                    } else { //Sunday
                        return formatWithPattern(sec, pattern);
                    }
                } else {
                    return formatWithPattern(sec, pattern);
                }
            default:
                return formatWithPattern(sec, pattern);
        }
    }

    /**
     * A new SimpleDateFormat per call means no instance of that non-thread-safe class is shared.
     */
    private String formatHourMinute(long sec) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date(sec));
    }

    private String formatWithPattern(long sec, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(sec));
    }

    private String formatWithDatePattern(long sec, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(sec));
    }
}
