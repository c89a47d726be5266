package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  上一个监听器
 * </pre>
 */
public interface PreviousListener {
    /**
     * 上一个
     */
    void onPrevious();
}
