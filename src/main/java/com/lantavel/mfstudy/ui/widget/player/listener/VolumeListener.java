package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  音量监听
 * </pre>
 */
public interface VolumeListener {
    /**
     * 音量变化
     *
     * @param volume
     */
    void onVolume(int volume);
}
