package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * 点击监听器
 */


public interface TapListener {
    /**
     * 点击事件
     */
    void onTap();

}
