package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  重看监听器
 * </pre>
 */
public interface ReplayListener {
    /**
     * 重看选择
     */
    void onReplay();
}
