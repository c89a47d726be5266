package com.lantavel.mfstudy.ui.widget.player.gesturedialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantavel.mfstudy.library_common.util.DensityUtils;

/**
 * The brightness and volume popups shown in the middle of a player while a vertical drag lasts.
 * show* records the starting value once per drag; update* adds the drag, given in percent of the
 * player height, and returns the new value.
 */
public class GestureHelper {

    private Activity activity;

    private PopupWindow brightnessDialog;
    private int startBrightness;

    private PopupWindow volumeDialog;
    private int startVolume;

    public GestureHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * brightness is on the 0..255 scale. Until the matching dismiss, later calls change nothing.
     */
    public void showBrightnessDialog(View parent, int brightness) {
        // A popup that is not null marks a drag in progress. The start value is taken once, so
        // each update adds the whole drag to the drag's start rather than adding up steps.
        if (brightnessDialog != null) {
            return;
        }
        startBrightness = brightness;
        brightnessDialog = createDialog();
        // Integer percent. For example, 128 shows 50%.
        setText(brightnessDialog, "亮度 " + (startBrightness * 100 / 255) + "%");
        showDialog(brightnessDialog, parent);
    }

    /**
     * Returns the new brightness on the 0..255 scale: e.g. starting at 128, a drag of 20 percent
     * gives 128 + 51 = 179.
     */
    public int updateBrightnessDialog(int changePercent) {
        // Integer division truncates toward zero, so -20 percent gives -51. The clamp keeps the
        // result within 0..255 at both ends.
        int target = clamp(startBrightness + changePercent * 255 / 100, 0, 255);
        if (brightnessDialog != null) {
            setText(brightnessDialog, "亮度 " + (target * 100 / 255) + "%");
        }
        return target;
    }

    public void dismissBrightnessDialog() {
        if (brightnessDialog != null && brightnessDialog.isShowing()) {
            brightnessDialog.dismiss();
        }
        // Cleared even when the popup never showed, for example after showDialog skipped it, so
        // the next drag starts afresh.
        brightnessDialog = null;
    }

    /**
     * volume is in percent, 0..100. Until the matching dismiss, later calls change nothing.
     */
    public void showVolumeDialog(View parent, float volume) {
        if (volumeDialog != null) {
            return;
        }
        // The fraction is dropped, so 45.8 starts at 45.
        startVolume = (int) volume;
        volumeDialog = createDialog();
        setText(volumeDialog, "音量 " + startVolume + "%");
        showDialog(volumeDialog, parent);
    }

    /**
     * Returns the new volume in percent, 0..100.
     */
    public int updateVolumeDialog(int changePercent) {
        // Volume percent is added directly. For example, 60 with a drag of -75 clamps to 0.
        int target = clamp(startVolume + changePercent, 0, 100);
        if (volumeDialog != null) {
            setText(volumeDialog, "音量 " + target + "%");
        }
        return target;
    }

    public void dismissVolumeDialog() {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        volumeDialog = null;
    }

    private PopupWindow createDialog() {
        TextView textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(activity, 16f);
        textView.setPadding(padding, padding, padding, padding);
        // Not focusable, so the popup does not take focus from the activity while the drag goes
        // on.
        PopupWindow dialog = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        dialog.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        return dialog;
    }

    private void setText(PopupWindow dialog, String text) {
        ((TextView) dialog.getContentView()).setText(text);
    }

    private void showDialog(PopupWindow dialog, View parent) {
        // A finishing activity or a parent without a window cannot host the popup.
        if (activity.isFinishing() || parent.getWindowToken() == null) {
            return;
        }
        dialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
