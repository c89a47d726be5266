package com.lantavel.mfstudy.ui.widget.DatePicker;

/**
 * Told each time a WheelView's current item changes.
 */
public interface WheelChangeListener {
    /**
     * The values are item indices, and the wheel already holds newValue when this is called.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
