package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  返回键监听器
 * </pre>
 */
public interface BackListener {
    /**
     * 退出
     */
    void onBack();
}
