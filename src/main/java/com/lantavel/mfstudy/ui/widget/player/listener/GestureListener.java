package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  手势监听器
 * </pre>
 */
public interface GestureListener {
    /**
     * 音量改变
     *
     * @param volume
     */
    void onVolumeChanged(int volume);

    /**
     * 亮度变化
     *
     * @param brightness
     */
    void onBrightnessChanged(int brightness);
}
