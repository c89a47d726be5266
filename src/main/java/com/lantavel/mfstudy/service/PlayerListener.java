/*
 * Callbacks given to VideoPlayer to report reset, position, media info, state and buffer changes,
 * which FMPlayerService caches.
 */
package com.lantavel.mfstudy.service;

import com.aliyun.player.nativeclass.MediaInfo;
import com.lantavel.mfstudy.ui.widget.player.PlayerState;

public interface PlayerListener {
    void onReset();

    void onPositionChanged(int position);

    void onMediaInfoChanged(MediaInfo mediaInfo);

    void onStateChanged(PlayerState playState);

    void onBufferChanged(int bufferPosition);
}
