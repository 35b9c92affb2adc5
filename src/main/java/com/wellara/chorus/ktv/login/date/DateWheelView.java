/*
 * A birth-date picker built from year, month and day wheels; the year runs from 1949 to the
 * current year. Every wheel change calls updateDateWheels, which rebuilds the day and month
 * adapters. This keeps the day list within the month's length and, in the current year, stops the
 * lists at today. Each change also computes the age and posts a DateChangeEvent on the default
 * EventBus. setDate clamps a 1-based date into that range and converts it to wheel indexes. The
 * initialized flag carries state between calls of updateDateWheels.
 */
package com.wellara.chorus.ktv.login.date;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.login.wheel.OnWheelChangedListener;
import com.wellara.chorus.ktv.login.wheel.WheelView;
import com.wellara.chorus.ktv.login.wheel.adapter.AbstractWheelAdapter;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

public class DateWheelView extends FrameLayout {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Index 0 is January, matching the 0-based Calendar.MONTH. The current year shows only a
     * prefix of this array.
     */
    String[] monthNames = new String[]{"1 月", "2月", "3 月", "4 月", "5 月", "6 月", "7 月", "8 月", "9 月", "10 月", "11 月", "12月"};

    private Context context;
    /**
     * Last computed age. It is left unchanged when the selected date lies in the future.
     */
    private int age = 0;
    /**
     * Set after the current year has been handled once and cleared when another year is chosen.
     * This makes the clamp to today run again on each return to the current year.
     */
    private boolean initialized = false;

    public DateWheelView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without a parent and added at the end of init, after all wheels are configured.
        View view = View.inflate(this.context, R.layout.date_layout, null);
        final Calendar calendar = Calendar.getInstance();

        monthWheel = (WheelView) view.findViewById(R.id.month);
        yearWheel = (WheelView) view.findViewById(R.id.year);
        dayWheel = (WheelView) view.findViewById(R.id.day);

        // One listener is shared by all three wheels, so any change recomputes the lists and the
        // age.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(int newValue) {
                updateDateWheels(yearWheel, monthWheel, dayWheel);
            }
        };

        int curMonth = calendar.get(Calendar.MONTH);
        MonthAdapter monthAdapter = new MonthAdapter(context, monthNames);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(curMonth);
        monthWheel.addChangingListener(listener);

        int curYear = calendar.get(Calendar.YEAR);
        YearAdapter yearAdapter = new YearAdapter(context, curYear);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(curYear);
        yearWheel.addChangingListener(listener);

        // The day wheel gets its adapter only inside updateDateWheels, so this call has to come
        // before the day's current item is set.
        updateDateWheels(yearWheel, monthWheel, dayWheel);

        dayWheel.addChangingListener(listener);
        // calendar.get返回的天数从1计算，转成与wheel定位匹配的列表
        dayWheel.setCurrentItem(calendar.get(Calendar.DATE) - 1);
        addView(view);
    }

    /**
     * Takes a 1-based month and day. Years before 1949 become 1949-01-01, i.e. indexes 0, 0, 0.
     * For example, setDate(1990, 3, 15) gives indexes 41, 2 and 14. Dates after today are pulled
     * back to today.
     */
    public final void setDate(int year, int month, int day) {
        if (year < 1949) {
            year = 1949;
            month = 1;
            day = 1;
        }
        month = month - 1;
        day = day - 1;
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DATE);
        if (year > curYear) {
            year = curYear;
        }
        // After the year clamp, year >= curYear means the current year, the only case where a
        // month can be in the future.
        if (month > curMonth && year >= curYear) {
            month = curMonth;
        }
        // day已转为从0计算，curDay从1计算
        if (day > curDay - 1 && month >= curMonth && year >= curYear) {
            day = curDay - 1;
        }
        yearWheel.setCurrentItem(year - 1949);
        monthWheel.setCurrentItem(month);
        dayWheel.setCurrentItem(day);
    }


    private void updateDateWheels(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        Calendar selectCalendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        // Names up to the current month. For example, with May as the current month (index 4),
        // five names are copied, January to May.
        String[] dynamicMonths = new String[now.get(Calendar.MONTH) + 1];
        System.arraycopy(monthNames, 0, dynamicMonths, 0, now.get(Calendar.MONTH) + 1);

        // 先定到1号，避免切换年月时日期溢出到下个月
        selectCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The wheel index is an offset from 1949.
        selectCalendar.set(Calendar.YEAR, 1949 + yearWheel.getCurrentItem());
        selectCalendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        // 当前年月的天数：如2003年5月，天数为31
        int maxDay = selectCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 根据年月重新设定
        int curDay = Math.min(maxDay, dayWheel.getCurrentItem() + 1);
        selectCalendar.get(Calendar.DAY_OF_MONTH);
        // 设定月份天数Adapter
        dayWheel.setViewAdapter(new DayAdapter(this.context, maxDay));
        dayWheel.selectItem(curDay - 1, true);
        // selectCalendar now holds the chosen date. Both calendars keep the current time of day,
        // and selectCalendar was created first, so picking today does not count as after now.
        selectCalendar.set(Calendar.DAY_OF_MONTH, curDay);

        // In the current year, the month list ends at the current month and, in that month, the
        // day list at today's day of month.
        if (now.get(Calendar.YEAR) == 1949 + yearWheel.getCurrentItem()) {
            if (monthWheel.getCurrentItem() >= now.get(Calendar.MONTH)) {
                // In the current month the day list ends at today, e.g. 12 items on the 12th.
                dayWheel.setViewAdapter(new DayAdapter(context, now.get(Calendar.DATE)));
            }
            monthWheel.setViewAdapter(new MonthAdapter(context, dynamicMonths));
            // The current items are clamped only on first entry into the current year. Later
            // changes within that year keep the wheel positions.
            if (!initialized) {
                if (monthWheel.getCurrentItem() >= now.get(Calendar.MONTH)) {
                    dayWheel.setCurrentItem(Math.min(now.get(Calendar.DATE) - 1, dayWheel.getCurrentItem()));
                }
                monthWheel.setCurrentItem(Math.min(now.get(Calendar.MONTH), monthWheel.getCurrentItem()));
            }
            initialized = true;

        } else {
            initialized = false;
            monthWheel
                    .setViewAdapter(new MonthAdapter(context, monthNames));
        }
        // A future date posts age 0 with an empty age text, and the age field is left as it was.
        if (selectCalendar.after(now)) {
            EventBus.getDefault().post(new DateChangeEvent(0, "", DateRangeFormatter.format(
                    selectCalendar.get(Calendar.YEAR),
                    selectCalendar.get(Calendar.MONTH),
                    selectCalendar.get(Calendar.DATE))));
        } else {
            // Whole-year difference, minus one if this year's birthday has not come yet. E.g. 30
            // years apart, with today in May and the birthday in July, gives 29.
            age = now.get(Calendar.YEAR) - selectCalendar.get(Calendar.YEAR);
            // 过完生日才算多一岁
            if (now.get(Calendar.MONTH) < selectCalendar.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == selectCalendar.get(Calendar.MONTH)
                    && now.get(Calendar.DATE) < selectCalendar.get(Calendar.DATE))) {
                age--;
            }
            EventBus.getDefault().post(new DateChangeEvent(age, AgeFormatter.format(selectCalendar), DateRangeFormatter.format(
                    selectCalendar.get(Calendar.YEAR),
                    selectCalendar.get(Calendar.MONTH),
                    selectCalendar.get(Calendar.DATE))));
        }
    }

    // Adapters
    private final class YearAdapter extends AbstractWheelAdapter {
        /**
         * Item i shows year 1949 + i, so the count is lastYear - 1949 + 1; for example, item 41
         * shows 1990年.
         */
        private int firstYear;
        private int lastYear;

        public YearAdapter(Context context, int lastYear) {
            super(context);
            applyDefaults();
            firstYear = 1949;
            this.lastYear = lastYear;
        }

        @Override
        protected final void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public final View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public final int getItemsCount() {
            return lastYear - firstYear + 1;
        }

        @Override
        protected final CharSequence getItemText(int index) {
            return String.valueOf(firstYear + index) + "年";
        }
    }

    private final class MonthAdapter extends AbstractWheelAdapter {
        /**
         * Length sets the item count. The current year passes a shorter array than monthNames.
         */
        private String[] months;

        public MonthAdapter(Context context, String[] months) {
            super(context);
            applyDefaults();
            // Only the month wheel overrides the inherited text size, setting it to 16.
            textSize = 16;
            this.months = months;
        }

        @Override
        protected final void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public final View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public final int getItemsCount() {
            return months.length;
        }

        @Override
        protected final CharSequence getItemText(int index) {
            return months[index];
        }
    }

    private final class DayAdapter extends AbstractWheelAdapter {
        private int firstDay;
        /**
         * Items run from 1 to lastDay, e.g. 28 items for February in a non-leap year, or today's
         * day number in the current month.
         */
        private int lastDay;

        public DayAdapter(Context context, int lastDay) {
            super(context);
            applyDefaults();
            this.firstDay = 1;
            this.lastDay = lastDay;
        }

        @Override
        protected final void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public final View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public final int getItemsCount() {
            return lastDay - firstDay + 1;
        }

        @Override
        protected final CharSequence getItemText(int index) {
            return String.valueOf(firstDay + index) + "日";
        }
    }

    /**
     * The payload posted on each wheel change. For a future date, age is 0 and ageText is empty;
     * dateText is always set.
     */
    public final class DateChangeEvent {
        public int age;
        public String ageText = "";
        public String dateText;

        public DateChangeEvent(int age, String ageText, String dateText) {
            this.age = age;
            this.ageText = ageText;
            this.dateText = dateText;
        }
    }
}
