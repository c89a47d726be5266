package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  显示控制监听器
 * </pre>
 */
public interface ShowControlsListener {
    /**
     * 控制显示
     */
    void onShowControls();
}
