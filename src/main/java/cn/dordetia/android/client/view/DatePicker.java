/*
 * Builds three side-by-side wheels for year, month and day, and reports the chosen date to an
 * optional listener. The year and month listeners store the selection, compute the last valid day
 * index for that month, rebuild the day list and its adapter, and then call notifyChanged; the day
 * listener only notifies. notifyChanged pulls the day wheel back when it points past the month's
 * end, then reads year, month and day from the item lists at the wheels' current indexes.
 */
package cn.dordetia.android.client.view;

import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dordetia.android.client.view.picker.wheel.CalendarItem;
import cn.dordetia.android.client.view.picker.wheel.OnWheelChangedListener;
import cn.dordetia.android.client.view.picker.wheel.WheelAdapter;
import cn.dordetia.android.client.view.picker.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Linear layout showing year, month and day wheels.
 */
public class DatePicker extends LinearLayout {

    private Calendar calendar = Calendar.getInstance();

    private WheelView dayWheel, monthWheel, yearWheel;
    private ArrayList<CalendarItem> days, months, years;
    private CalendarItem currentItem;
    /**
     * Wheel indexes are zero based; daysInMonth is the index of the last day, one less than the
     * day count, for example 30 for a 31-day month.
     */
    private int yearIndex, monthIndex, daysInMonth;
    private int margin = 30;

    private OnDateChangeListener listener;

    public interface OnDateChangeListener {
        void onDateChanged(int year, int month, int day);
    }

    /**
     * Month numbers with 31 days; the array is kept sorted because it is searched with
     * Arrays.binarySearch.
     */
    static final ArrayMap<String ,int[]> monthLengths = new ArrayMap<>();

    static {
        monthLengths.put("month_long", new int[]{1, 3, 5, 7, 8, 10, 12});
    }

    public DatePicker(Context context) {
        super(context);
        init(context);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day_long = calendar.get(Calendar.DAY_OF_MONTH);

        years = new ArrayList<>();
        // 150 years, 1900 to 2049, so a year index plus 1900 gives the year.
        for (int i = 0; i < 150; i++) {
            currentItem = new CalendarItem(1900 + i, true, 1, false, 1, false);
            years.add(currentItem);
        }

        yearWheel = new WheelView(context);
        LayoutParams yearParams = new LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
        yearParams.setMargins(0, 0, margin, 0);
        yearWheel.setLayoutParams(yearParams);
        yearWheel.setAdapter(new WheelAdapter(years, 7));
        // The year wheel does not wrap, while the month and day wheels are cyclic.
        yearWheel.setCyclic(false);
        yearWheel.addChangingListener(yearListener);

        addView(yearWheel);

        months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            currentItem = new CalendarItem(1, false, i + 1, true, 1, false);
            months.add(currentItem);
        }
        monthWheel = new WheelView(context);
        LayoutParams monthParams = new LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
        monthParams.setMargins(0, 0, margin, 0);
        monthWheel.setLayoutParams(monthParams);
        monthWheel.setAdapter(new WheelAdapter(months, 7));
        monthWheel.setCyclic(true);
        monthWheel.addChangingListener(monthListener);

        addView(monthWheel);

        days = new ArrayList<>();
        // 31 day items, the most any month needs; updateDays later rebuilds this list for the
        // selected month.
        for (int i = 0; i <= 30; i++) {
            currentItem = new CalendarItem(1, false, 1, false, i + 1, true);
            days.add(currentItem);
        }

        dayWheel = new WheelView(context);
        LayoutParams dayParams = new LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
        dayParams.setMargins(0, 0, 0, 0);
        dayWheel.setLayoutParams(dayParams);
        dayWheel.setAdapter(new WheelAdapter(days, 7));
        dayWheel.setCyclic(true);
        dayWheel.addChangingListener(dayListener);

        addView(dayWheel);

        // Index 90 selects 1990; month and day start at January 1.
        yearWheel.setCurrentItem(90);
        monthWheel.setCurrentItem(0);
        dayWheel.setCurrentItem(0);
    }

    private void updateDays() {
        days.clear();
        // The inclusive bound builds daysInMonth + 1 items, days 1 to daysInMonth + 1.
        for (int i = 0; i <= daysInMonth; i++) {
            currentItem = new CalendarItem(1, false, 1, false, i + 1, true);
            days.add(currentItem);
            Log.d("DatePicker", "mDaylist is " + currentItem.getLabel());
        }
        // A new adapter is set so the wheel uses the rebuilt list.
        dayWheel.setAdapter(new WheelAdapter(days, 7));
    }

    public void setOnChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    private void notifyChanged() {
        if (listener != null) {
            // Only months missing from the 31-day list are checked; binarySearch returns a
            // negative value for them.
            if (Arrays.binarySearch(monthLengths.get("month_long"), (monthWheel.getCurrentItem() + 1)) < 0) {
                // February: in a year not divisible by 4, day indexes 28 to 30 (days 29 to 31) go
                // back to 27, day 28; otherwise indexes 29 and 30 go back to 28, day 29.
                if (monthWheel.getCurrentItem() == 1) {
                    if ((dayWheel.getCurrentItem() == 28 || dayWheel.getCurrentItem() == 29 || dayWheel.getCurrentItem() == 30)
                            && monthWheel.getCurrentItem() == 1 && ((yearWheel.getCurrentItem() + 1900) % 4 != 0)) {
                        dayWheel.setCurrentItem(27);
                    } else if ((dayWheel.getCurrentItem() == 29 || dayWheel.getCurrentItem() == 30)
                            && monthWheel.getCurrentItem() == 1 && ((yearWheel.getCurrentItem() + 1900) % 4 == 0)) {
                        dayWheel.setCurrentItem(28);
                    }
                } else if (dayWheel.getCurrentItem() == 30) {
                    dayWheel.setCurrentItem(29);
                }
            }
            // The clamp above keeps this lookup inside the rebuilt day list; for example, moving
            // from March 31 to April leaves 30 items, indexes 0 to 29, so an unclamped index 30
            // would be out of range.
            listener.onDateChanged(years.get(yearWheel.getCurrentItem()).getYear(), months.get(monthWheel.getCurrentItem()).getMonth(),
                    days.get(dayWheel.getCurrentItem()).getDay());
        }
    }

    private OnWheelChangedListener yearListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(calendar.YEAR, newValue + 1);
            yearIndex = newValue;
            // Uses the month index stored by monthListener, which stays 0 until the month wheel
            // changes. A year divisible by 4 counts as a leap year.
            if (monthIndex == 1 && ((yearIndex + 1900) % 4 != 0)) {    //February has 28 days
                daysInMonth = 27;
            } else if ((monthIndex == 1) && ((yearIndex + 1900) % 4 == 0)) {//February has 29 days
                daysInMonth = 28;
            } else if (Arrays.binarySearch(monthLengths.get("month_long"), (monthIndex + 1)) >= 0) {
                daysInMonth = 30;
            } else {
                daysInMonth = 29;
            }
            // The day list is rebuilt before notifying, so notifyChanged reads it at its new
            // length.
            updateDays();
            notifyChanged();
        }

    };

    private OnWheelChangedListener monthListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            monthIndex = newValue;
            calendar.set(calendar.MONTH, newValue + 1);
            // Same rules as the year listener, using the year index it stored; the tests come in a
            // different order, but February is not in the 31-day list, so the results match.
            if ((newValue == 1) && ((yearIndex + 1900) % 4 != 0)) {    //February has 28 days
                daysInMonth = 27;
            } else if (Arrays.binarySearch(monthLengths.get("month_long"), (newValue + 1)) >= 0) {
                daysInMonth = 30;
            } else if ((newValue == 1) && ((yearIndex + 1900) % 4 == 0)) {//February has 29 days
                daysInMonth = 28;
            } else {
                daysInMonth = 29;
            }
            updateDays();
            notifyChanged();
        }
    };

    private OnWheelChangedListener dayListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            calendar.set(calendar.DAY_OF_MONTH, newValue + 1);
            notifyChanged();
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
