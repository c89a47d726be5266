package com.lantavel.mfstudy.ui.widget.player.listener;

import com.lantavel.mfstudy.model.bean.FMBean;

/**
 * The audio player's duration, buffered position and play position, in milliseconds, and the
 * programme it takes up.
 */
public interface FMPlayListener {
    void onDurationChanged(int duration);


    /**
     * Passes the selected item itself rather than its index.
     */
    void onSelectData(FMBean.DataBean dataBean);

    void onBufferChanged(int bufferPosition);

    void onPositionChanged(int position);
}
