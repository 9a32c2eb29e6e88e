package cn.dordetia.android.client.view.picker.wheel;

import java.util.List;

/**
 * The items of a wheel and the longest label, in characters, the wheel makes room for.
 */
public class WheelAdapter {

    private List<CalendarItem> items;
    private int maxLength;

    public WheelAdapter(List<CalendarItem> items, int maxLength) {
        this.items = items;
        this.maxLength = maxLength;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index).getLabel();
    }

    public int getMaximumLength() {
        return maxLength;
    }
}
