package com.lantavel.mfstudy.ui.widget.DatePicker;

/**
 * Told when a WheelView starts scrolling and when it has come to rest on an item.
 */
public interface WheelScrollListener {
    /**
     * Called once per scroll. The finished call comes only after the wheel has snapped onto an
     * item.
     */
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
