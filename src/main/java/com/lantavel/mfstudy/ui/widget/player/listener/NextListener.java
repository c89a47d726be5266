package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  下一个监听器
 * </pre>
 */
public interface NextListener {
    /**
     * 下一个
     */
    void onNext();
}
