package com.lantavel.mfstudy.ui.widget.player.clickdialog;

/**
 * 倍速选项
 */

public enum SpeedOption {
    /**
     * 普通倍速
     */
    One,
    /**
     * 1.25倍速
     */
    OneQuartern,
    /**
     * 1.5倍速
     */
    OneHalf,
    /**
     * 两倍速
     */
    Twice
}
