package com.lantavel.mfstudy.ui.widget.player.listener;

import com.lantavel.mfstudy.model.bean.FMBean;

/**
 * Episode selection, retry and seek callbacks from the audio player controls.
 */
public interface FMPlayListener {
    /**
     * 选集
     *
     * @param position
     */
    void onSelectIndex(int position);


    /**
     * Passes the selected item itself rather than its index.
     */
    void onSelectData(FMBean.DataBean dataBean);

    /**
     * 重试
     *
     * @param currentPosition
     */
    void onRetry(int currentPosition);

    /**
     * 百分百进度
     *
     * @param val
     */
    void onSeek(int val);
}
