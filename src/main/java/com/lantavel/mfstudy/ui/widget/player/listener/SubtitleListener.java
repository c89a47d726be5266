package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  字幕监听器
 * </pre>
 */
public interface SubtitleListener {
    /**
     * 显示字幕
     */
    void onSubtitle();
}
