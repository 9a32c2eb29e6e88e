package cn.dordetia.android.client.view.picker.wheel;

/**
 * One wheel entry: a year, month and day, of which only the parts marked shown make up the
 * label.
 */
public class CalendarItem {

    private int year;
    private boolean showYear;
    private int month;
    private boolean showMonth;
    private int day;
    private boolean showDay;

    public CalendarItem(int year, boolean showYear, int month, boolean showMonth, int day, boolean showDay) {
        this.year = year;
        this.showYear = showYear;
        this.month = month;
        this.showMonth = showMonth;
        this.day = day;
        this.showDay = showDay;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * The shown parts in year, month, day order, joined with "." as the birthday is written.
     */
    public String getLabel() {
        StringBuilder label = new StringBuilder();
        if (showYear) {
            label.append(year);
        }
        if (showMonth) {
            if (label.length() > 0) label.append('.');
            label.append(month);
        }
        if (showDay) {
            if (label.length() > 0) label.append('.');
            label.append(day);
        }
        return label.toString();
    }
}
