/*
 * Callback for fullscreen changes, plus onStart4.
 */
package com.lantavel.mfstudy.ui.widget.player.listener;

public interface VideoControlListener {
    /**
     * 全屏改变
     */
    void onFullscreenChanged(boolean isFull);

    void onStart4();
}
