package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  选线监听器
 * </pre>
 */
public interface LineListener {
    /**
     * 选线
     *
     * @param i
     */
    void onLineChanged(int i);
}
