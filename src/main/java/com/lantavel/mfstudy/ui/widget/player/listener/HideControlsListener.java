package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  隐藏控制监听器
 * </pre>
 */
public interface HideControlsListener {
    /**
     * 隐藏控制
     */
    void onHideControls();
}
