package com.lantavel.mfstudy.ui.widget.player.gesturedialog;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads the brightness a player's brightness gesture starts from, on the 0..255 scale.
 */
public final class GestureBrightness {

    private GestureBrightness() {
    }

    /**
     * The activity window's own brightness when one is set, else the system setting. 128 when
     * neither can be read.
     */
    public static int currentBrightness(Context context) {
        if (context instanceof Activity) {
            float windowBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            // A negative value means the window follows the system setting.
            if (windowBrightness >= 0) {
                // Window brightness runs from 0 to 1. For example, 0.5 becomes 127.
                return (int) (windowBrightness * 255);
            }
        }
        try {
            // The system setting is already on the 0..255 scale.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // 128 is about the middle of 0..255.
            return 128;
        }
    }
}
