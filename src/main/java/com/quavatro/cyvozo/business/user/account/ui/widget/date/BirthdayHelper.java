package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Birthdays as the server keeps them ("yyyy-MM-dd"): parsing, age and zodiac sign.
 */
public final class BirthdayHelper {

    /** Day of each month (January first) on which the next sign starts; SIGNS[m] is the sign before it. */
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    private BirthdayHelper() {
    }

    /** Null for an empty or malformed date, e.g. "1990-13-01". */
    public static Calendar parseCalendar(String birth) {
        if (TextUtils.isEmpty(birth)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(birth.trim());
            if (date == null) {
                return null;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole years up to today: one less while this year's birthday is still to come; never below 0. */
    public static int getAge(Calendar birth) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /** Western zodiac sign of the birthday, e.g. March 21 gives 白羊座 (Aries). */
    public static String getZodiacSign(Calendar birth) {
        int month = birth.get(Calendar.MONTH);
        int day = birth.get(Calendar.DAY_OF_MONTH);
        return day < SIGN_START_DAY[month] ? SIGNS[month] : SIGNS[month + 1];
    }
}
