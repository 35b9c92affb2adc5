package com.wellara.chorus.ktv.login.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Birth dates: parsing "yyyy-M-d" texts and naming the constellation (star sign) of a date.
 */
public final class AgeFormatter {
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    /**
     * Day of month from which month i (0 = January) belongs to the next sign.
     */
    private static final int[] FIRST_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private AgeFormatter() {
    }

    /**
     * The constellation of the calendar's date, e.g. 1996-03-21 gives "白羊座".
     */
    public static String getConstellation(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int index = day >= FIRST_DAY[month] ? month + 1 : month;
        return SIGNS[index % 12];
    }

    /**
     * The text shown next to an age: the constellation.
     */
    public static String format(Calendar calendar) {
        return getConstellation(calendar);
    }

    /**
     * "1996-1-1" or "1996-01-01" as a calendar at midnight; today when the text does not parse.
     */
    public static Calendar parseDate(String text) {
        Calendar calendar = Calendar.getInstance();
        if (text == null) {
            return calendar;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
        format.setLenient(false);
        try {
            calendar.setTime(format.parse(text.trim()));
        } catch (ParseException e) {
            // keeps today
        }
        return calendar;
    }

    public static Calendar toCalendar(String birth) {
        return parseDate(birth);
    }
}
