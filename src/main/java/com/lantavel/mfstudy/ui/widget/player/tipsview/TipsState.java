package com.lantavel.mfstudy.ui.widget.player.tipsview;

/**
 * What the player screen last learned about the network: Normal, or no connection.
 */
public enum TipsState {
    /**
     * 正常
     */
    Normal,
    /**
     * 网络未连接
     */
    UnConnectInternet
}
