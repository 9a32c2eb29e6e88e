package cn.dordetia.android.client.view.picker.wheel;

/**
 * Told of every change of a wheel's current item.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose item changed
     * @param oldValue the index of the item before the change
     * @param newValue the index of the item now current
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
