/*
 * Callbacks for a player's preparing state, its progress time and errors.
 */
package com.lantavel.mfstudy.ui.widget.player.listener;

public interface PlayStateListener {
    /**
     * 准备中
     */
    void onPrepare();

    /**
     * 过程
     *
     * @param time
     */
    void onProgress(int time);

    /**
     * 错误
     */
    void onError2();

}
