/*
 * Settings panel for the live player: a row of playback line buttons and a sound-only switch.
 * Picking a line or flipping the switch reports to a listener and locks the panel. The panel stays
 * locked, with the switch disabled and line taps ignored, until a caller calls setLock(false).
 * setPlaySource builds the line buttons, and setSelectedPalySource with updateSourceStyles keeps
 * the highlighted button in step with selectedSource.
 */
package com.lantavel.mfstudy.ui.widget.player.clickdialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bokecc.sdk.mobile.live.DWLive;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.ui.widget.AutoLinearLayout;
import com.lantavel.mfstudy.ui.widget.CustomTextView;

public class ShowSettingsView extends RelativeLayout {
    private View touchView;
    private View contentView;
    private AutoLinearLayout sourceList;
    private Switch audioSwitch;

    private SettingsClickListener listener;

    private Context context;
    /**
     * Number of playback lines; it is also the exclusive upper bound for selectedSource.
     */
    private int playSource = 0;
    /**
     * Zero-based index of the highlighted line button.
     */
    private int selectedSource = 0;
    /**
     * Set on each line pick or switch change, and cleared only by setLock(false).
     */
    private boolean locked = false;

    public ShowSettingsView(Activity context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflation runs in the constructor, so every view field is bound before any public method
        // can be called.
        LayoutInflater.from(context).inflate(R.layout.layout_settings_dialog, this, true);
        findViews();
    }

    private void findViews() {
        touchView = findViewById(R.id.vTouch);
        contentView = findViewById(R.id.vContent);
        sourceList = findViewById(R.id.lv_source);
        audioSwitch = findViewById(R.id.switch_audio);
        bindListeners();
    }

    private void bindListeners() {
        touchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTouchOutside();
                }
            }
        });
        audioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Locking before the callback disables the switch and makes line taps ignored
                // until the caller unlocks.
                setLock(true);
                if (listener != null) {
                    // Checked means sound-only playback (SOUND); unchecked returns to VIDEO.
                    if (isChecked) {
                        listener.onAudioModeChanged(DWLive.PlayMode.SOUND);
                    } else {
                        listener.onAudioModeChanged(DWLive.PlayMode.VIDEO);
                    }

                }
            }
        });
    }

    public int getPlaySource() {
        return playSource;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
        // Zero or a negative count leaves any existing buttons in place and only requests layout.
        // For example, a count of 3 replaces the old buttons with three 54 by 24 dp buttons
        // labelled "线路1" to "线路3".
        if (this.playSource > 0) {
            sourceList.removeAllViews();
            int w = DensityUtils.dp2px(context, 54);
            int h = DensityUtils.dp2px(context, 24);
            for (int i = 0; i < this.playSource; i++) {
                // Copied into a final local so each click handler keeps its own index.
                final int source = i;
                CustomTextView txv = new CustomTextView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
                txv.setLayoutParams(params);
                txv.setGravity(Gravity.CENTER);
                txv.setTextSize(12);
                txv.setText("线路" + (i + 1));
                txv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (locked) {
                            return;
                        }
                        // Tapping the line that is already highlighted does nothing and does not
                        // lock.
                        if (source != selectedSource) {
                            setLock(true);
                            setSelectedPalySource(source);
                            if (listener != null) {
                                listener.onSourceSelected(source);
                            }
                        }
                    }
                });
                sourceList.addView(txv);
            }
            updateSourceStyles();
        }
        requestLayout();
    }

    public void setSelectedPalySource(int source) {
        // Out-of-range indices are ignored; for example, with 3 lines, 3 or -1 leaves the
        // selection unchanged.
        if (source >= this.playSource || source < 0) {
            return;
        }
        selectedSource = source;
        updateSourceStyles();
    }

    private void updateSourceStyles() {
        Drawable drawableB = context.getResources().getDrawable(R.drawable.btn_radius_gray_15dp);
        Drawable drawableS = context.getResources().getDrawable(R.drawable.btn_radius_yellow_15dp);

        int white = context.getResources().getColor(R.color.text_white);
        int black = context.getResources().getColor(R.color.text_content);
        for (int i = 0; i < sourceList.getChildCount(); i++) {
            CustomTextView txv = (CustomTextView) sourceList.getChildAt(i);
            // The selected button gets the yellow background and content-coloured text; all others
            // get gray with white text.
            if (i == selectedSource) {
                txv.setBackground(drawableS);
                txv.setTextColor(black);
            } else {
                txv.setBackground(drawableB);
                txv.setTextColor(white);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The inner touch area and content get the same visibility as the panel itself.
        touchView.setVisibility(visibility);
        contentView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    public void setLock(boolean locked) {
        this.locked = locked;
        if (this.locked) {
            audioSwitch.setEnabled(false);
        } else {
            audioSwitch.setEnabled(true);
        }
    }

    public interface SettingsClickListener {
        void onTouchOutside();

        void onSourceSelected(int source);

        void onAudioModeChanged(DWLive.PlayMode mode);
    }

    public void setOnSettingsClickListener(SettingsClickListener listener) {
        this.listener = listener;
    }
}
