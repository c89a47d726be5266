package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  比例监听器
 * </pre>
 */
public interface RateListener {
    /**
     * 比例选择
     *
     * @param rate
     */
    void onRate(int rate);
}
