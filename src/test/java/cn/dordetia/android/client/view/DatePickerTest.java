/*
 * Checks the birthday DatePicker through its three child wheels and its change listener, then
 * checks a lone WheelView's range, wrapping, drags and change reports. The picker's listener
 * writes year.month.day into reported, so each assertion reads the latest change.
 */
package cn.dordetia.android.client.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.dordetia.android.client.view.picker.wheel.CalendarItem;
import cn.dordetia.android.client.view.picker.wheel.WheelAdapter;
import cn.dordetia.android.client.view.picker.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The birthday picker's month lengths, and the wheel it is built from. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    private String reported;

    @Test
    public void dayWheelFollowsMonthLengthAndLeapYears() {
        DatePicker picker = new DatePicker(RuntimeEnvironment.getApplication());
        picker.setOnChangeListener((year, month, day) -> reported = year + "." + month + "." + day);
        // Children 0, 1 and 2 are the year, month and day wheels. As the reported dates show, the
        // year index is the year minus 1900 and the month index is the month minus 1.
        WheelView year = (WheelView) picker.getChildAt(0);
        WheelView month = (WheelView) picker.getChildAt(1);
        WheelView day = (WheelView) picker.getChildAt(2);

        // Starting in January 1990, day index 30 is the 31st.
        day.setCurrentItem(30);
        assertEquals("1990.1.31", reported);
        // Moving from the 31st to February pulls the day back to the month's last day, the 28th.
        month.setCurrentItem(1);
        assertEquals("1990.2.28", reported);
        day.setCurrentItem(28);
        // An index one past the last day wraps to day 1, the way a cyclic wheel wraps; in the next
        // test, 7 on 5 items gives 2.
        assertEquals("1990.2.1", reported);
        year.setCurrentItem(2020 - 1900);
        day.setCurrentItem(28);
        assertEquals("2020.2.29", reported);
        day.setCurrentItem(29);
        assertEquals("2020.2.1", reported);
        day.setCurrentItem(28);
        year.setCurrentItem(2021 - 1900);
        // 29 February 2020 becomes 28 February when the year turns to 2021.
        assertEquals("2021.2.28", reported);
        month.setCurrentItem(2);
        day.setCurrentItem(30);
        assertEquals("2021.3.31", reported);
        month.setCurrentItem(3);
        assertEquals("2021.4.30", reported);
        day.setCurrentItem(30);
        assertEquals("2021.4.1", reported);
        month.setCurrentItem(11);
        day.setCurrentItem(30);
        assertEquals("2021.12.31", reported);
    }

    @Test
    public void wheelWrapsOnlyWhenCyclicFollowsDragsAndTellsEachChange() {
        List<CalendarItem> items = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            items.add(new CalendarItem(1, false, 1, false, i, true));
        }
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setAdapter(new WheelAdapter(items, 2));
        List<String> told = new ArrayList<>();
        wheel.addChangingListener((w, oldValue, newValue) -> told.add(oldValue + ">" + newValue));
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The item height assumes the wheel measures to five rows.
        float item = wheel.getMeasuredHeight() / 5f;

        // On a non-cyclic wheel, 5 and -1 are out of range and change nothing, so of these four
        // calls only 4 is reported, as "0>4".
        wheel.setCurrentItem(0);
        wheel.setCurrentItem(5);
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(4);
        // At the last item, a further upward drag cannot move the wheel.
        drag(wheel, item * 1.6f);
        assertEquals(4, wheel.getCurrentItem());
        wheel.setCyclic(true);
        // Once cyclic, the same 1.6-row drag from 4 passes 0 and stops at 1, which is reported as
        // two changes, "4>0" and "0>1".
        drag(wheel, item * 1.6f);
        assertEquals(1, wheel.getCurrentItem());
        // A drag of less than half a row snaps back with no change; the 0.6-row drag after it
        // moves one step down, to 0.
        drag(wheel, -item * 0.4f);
        assertEquals(1, wheel.getCurrentItem());
        drag(wheel, -item * 0.6f);
        // Once cyclic, -1 wraps to 4 and 7 wraps to 2.
        wheel.setCurrentItem(-1);
        wheel.setCurrentItem(7);
        assertEquals(Arrays.asList("0>4", "4>0", "0>1", "1>0", "0>4", "4>2"), told);
    }

    /** A finger drag upwards by the given pixels (negative: downwards), in one move. */
    private static void drag(WheelView wheel, float up) {
        long t = SystemClock.uptimeMillis();
        float y = 500;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, y - up, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y - up, 0));
    }
}
