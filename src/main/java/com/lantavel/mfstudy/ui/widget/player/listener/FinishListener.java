package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  退出事件监听器
 * </pre>
 */
public interface FinishListener {
    /**
     * 退出
     */
    void onFinish();
}
