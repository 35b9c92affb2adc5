/*
 * Three-wheel year, month and day picker whose range runs from 1949 through today. Every change on
 * any wheel calls syncWheels. syncWheels rebuilds the day list for the chosen month's length and
 * limits months and days to today when the current year is chosen. It then computes the age and
 * zodiac sign and posts a DateChangedEvent on the default EventBus, which DateDialog listens for.
 * Wheel indexes are offsets: year index 0 is 1949, month index 0 is January, and day index 0 is
 * the 1st.
 */
package com.quavatro.cyvozo.business.user.account.ui.widget.date;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.wheel.OnWheelChangedListener;
import com.quavatro.cyvozo.common.widget.wheel.WheelView;
import com.quavatro.cyvozo.common.widget.wheel.adapters.AbstractWheelAdapter;
import com.quavatro.cyvozo.mechanism.helper.DateHelper;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class DateWheelView extends FrameLayout {

    private Context context;
    private WheelView monthWheel;
    private WheelView yearWheel;
    private WheelView dayWheel;

    /**
     * The age from the last syncWheels run, used only inside that run.
     */
    private int age = 0;
    /**
     * Becomes true once syncWheels has handled the current year, so later changes within that year
     * skip clamping the selection again. Choosing any other year resets it to false.
     */
    private boolean suppressUpdate = false;

    /**
     * Posted by syncWheels. Age and sign are 0 and empty when the chosen date is after now. birth
     * is the chosen date formatted by DateHelper.
     */
    public class DateChangedEvent {

        private int age;
        private String constellation = "";
        private String birth;

        public DateChangedEvent(int age, String constellation, String birth) {
            this.age = age;
            this.constellation = constellation;
            this.birth = birth;
        }

        public int getAge() {
            return this.age;
        }

        public String getConstellation() {
            return this.constellation;
        }

        public String getBirth() {
            return birth;
        }
    }


    public DateWheelView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DateWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public DateWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View wheelView = View.inflate(this.context, R.layout.user_date_wheel_layout, null);

        Calendar now = Calendar.getInstance();
        monthWheel = (WheelView) wheelView.findViewById(R.id.month);
        yearWheel = (WheelView) wheelView.findViewById(R.id.year);
        dayWheel = (WheelView) wheelView.findViewById(R.id.day);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                syncWheels(yearWheel, monthWheel, dayWheel);
            }
        };

        // The wheels start on today: the current month, the current year at index year - 1949, and
        // today's day once the day wheel has an adapter.
        int curMonth = now.get(Calendar.MONTH);
        monthWheel.setViewAdapter(new MonthAdapter(context, monthNames, curMonth));
        monthWheel.setCurrentItem(curMonth);
        monthWheel.addChangingListener(listener);

        int curYear = now.get(Calendar.YEAR);
        yearWheel.setViewAdapter(new YearAdapter(context, 1949, curYear, 0));
        yearWheel.setCurrentItem(curYear - 1949);
        yearWheel.addChangingListener(listener);

        // This runs before the day wheel gets its listener and current item, because the day wheel
        // has no adapter until syncWheels sets one.
        syncWheels(yearWheel, monthWheel, dayWheel);

        dayWheel.addChangingListener(listener);
        int curDay = now.get(Calendar.DAY_OF_MONTH) - 1;
        dayWheel.setCurrentItem(curDay);

        addView(wheelView);
    }

    /**
     * Takes a 1-based month and day. A year before 1949 becomes the first of January 1949. A later
     * date is pulled back to the current year, then month, then day. For example, if today is day
     * 10 of month 5, setDate(next year, 8, 20) becomes this year, month index 4 and day index 9.
     */
    public void setDate(int year, int month, int day) {

        if (year < 1949) {
            year = 1949;
            month = 1;
            day = 1;
        }
        month = month - 1;
        day = day - 1;

        Calendar now = Calendar.getInstance();

        int curYear = now.get(Calendar.YEAR);
        int curMonth = now.get(Calendar.MONTH);
        int curDay = now.get(Calendar.DAY_OF_MONTH) - 1;

        if (year > curYear) {
            year = curYear;
        }
        if (month > curMonth && year >= curYear) {
            month = curMonth;
        }
        if (day > curDay && month >= curMonth && year >= curYear) {
            day = curDay;
        }
        yearWheel.setCurrentItem(year - 1949);
        monthWheel.setCurrentItem(month);
        dayWheel.setCurrentItem(day);
    }

    /**
     * Labels for all twelve months; while the current year is selected, syncWheels shows only the
     * labels up to the current month.
     */
    String[] monthNames = {"1 月", "2月", "3 月", "4 月", "5 月", "6 月", "7 月", "8 月", "9 月", "10 月", "11 月", "12月"};

    private void syncWheels(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {

        Calendar c = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        // months holds January through the current month, for example five labels when today is in
        // the fifth month.
        String[] months = new String[now.get(Calendar.MONTH) + 1];
        int i = now.get(Calendar.MONTH) + 1;
        System.arraycopy(monthNames, 0, months, 0, i);

        c.set(Calendar.YEAR, yearWheel.getCurrentItem() + 1949);
        c.set(Calendar.MONTH, monthWheel.getCurrentItem());
        // The day index is clamped to this month length, so a 31st selection becomes 30 when the
        // chosen month has 30 days.
        int monthLength = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(monthLength, dayWheel.getCurrentItem() + 1);
        dayWheel.setViewAdapter(new DayAdapter(context, 1, monthLength, c.get(Calendar.DAY_OF_MONTH) - 1));
        dayWheel.setCurrentItem(day - 1, true);
        c.set(Calendar.DAY_OF_MONTH, day);
        // In the current year, months and days are limited to today
        if (now.get(Calendar.YEAR) == (yearWheel.getCurrentItem() + 1949)) {
            // When today's month or a later index is chosen, the day list is cut to the 1st
            // through today's day.
            if (monthWheel.getCurrentItem() >= now.get(Calendar.MONTH)) {
                dayWheel.setViewAdapter(new DayAdapter(context, 1, now.get(Calendar.DAY_OF_MONTH), Math.min(now.get(Calendar.DAY_OF_MONTH) - 1, dayWheel.getCurrentItem() + 1)));
            }
            monthWheel.setViewAdapter(new MonthAdapter(context, months, Math.min(now.get(Calendar.MONTH) - 1, monthWheel.getCurrentItem() + 1)));
            // Clamping runs only on the first pass within the current year; see suppressUpdate.
            if (!suppressUpdate) {
                if (monthWheel.getCurrentItem() >= now.get(Calendar.MONTH)) {
                    dayWheel.setCurrentItem(Math.min(now.get(Calendar.DAY_OF_MONTH) - 1, dayWheel.getCurrentItem()));
                }
                monthWheel.setCurrentItem(Math.min(now.get(Calendar.MONTH), monthWheel.getCurrentItem()));
            }

            suppressUpdate = true;
        } else {
            suppressUpdate = false;
            monthWheel.setViewAdapter(new MonthAdapter(context, monthNames, monthWheel.getCurrentItem()));
        }
        // A date after now gives age 0 and an empty sign, but the event is still posted with the
        // birth string.
        boolean checked = c.after(now);
        if (!checked) {
            // Whole years, minus one if this year's birthday has not come yet. For
            // example, a birthday in July and today in May, 20 years later, gives 19.
            age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < c.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < c.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            // formatDate receives the zero-based Calendar month.
            EventBus.getDefault().post(new DateChangedEvent(age, BirthdayHelper.getZodiacSign(c), DateHelper.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))));
        } else {
            EventBus.getDefault().post(new DateChangedEvent(0, "", DateHelper.formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))));
        }
    }

    private class MonthAdapter extends AbstractWheelAdapter {
        private String[] items;

        public MonthAdapter(Context context, String[] items, int current) {
            super(context, R.layout.wheelview_item, 0);
            this.setItemTextResource(com.wellara.chorus.R.id.item);
            this.setTextSize(16);
            this.items = items;
        }

        @Override
        protected void styleTextView(TextView view) {
            super.styleTextView(view);
            view.setTypeface(Typeface.SANS_SERIF); //字体
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items[index];
        }
    }

    private class YearAdapter extends AbstractWheelAdapter {
        private int minYear;
        private int maxYear;

        public YearAdapter(Context context, int start, int end, int current) {
            super(context, R.layout.wheelview_item, 0);
            this.setItemTextResource(com.wellara.chorus.R.id.item);
            this.minYear = start;
            this.maxYear = end;
        }

        @Override
        protected void styleTextView(TextView view) {
            super.styleTextView(view);
            view.setTypeface(Typeface.SANS_SERIF); //字体
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive, so 1949 through the current year gives current year minus
            // 1948 items.
            return maxYear - minYear + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Index 0 is minYear, so the year wheel index plus 1949 is the chosen year.
            return String.valueOf(minYear + index) + "年";
        }
    }

    private class DayAdapter extends AbstractWheelAdapter {
        private int minDay;
        private int maxDay;

        public DayAdapter(Context context, int start, int end, int current) {
            super(context, R.layout.wheelview_item, 0);
            this.setItemTextResource(com.wellara.chorus.R.id.item);
            this.minDay = start;
            this.maxDay = end;
        }

        @Override
        protected void styleTextView(TextView view) {
            super.styleTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive, so 1 through 31 gives 31 items, and index i shows day i + 1.
            return maxDay - minDay + 1;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(minDay + index) + "日";
        }
    }
}
