package com.lantavel.mfstudy.ui.widget.player;

/**
 * In this interface enum type should be put.
 * 在此接口中，应该放置枚举类型。
 */
public interface PlaybackMode {
    /**
     * 正常模式与结束模式
     */
    enum EndMode{
        /**
         * 正常
         */
        Normal,
        /**
         * 结束
         */
        End
    }
}
