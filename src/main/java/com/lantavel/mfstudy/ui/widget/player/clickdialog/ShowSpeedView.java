/*
 * Speed picker that checks the radio button matching the starting speed, then forwards later
 * checked changes to a listener. The speed comes as a float or a SpeedOption. The radio group's
 * first four children are taken as 1.0, 1.25, 1.5 and 2.0, in that order.
 */
package com.lantavel.mfstudy.ui.widget.player.clickdialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lantavel.mfstudy.R;

/**
 * <pre>
 *     desc   :  选择倍速
 * </pre>
 */
public class ShowSpeedView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private float speed = 1.0f;
    private RadioGroup speedGroup;
    private Context context;

    private SpeedCheckedListener listener;

    public ShowSpeedView(Activity activity, float speed) {
        super(activity);
        this.context = activity;
        this.speed = speed;
        inflateViews();
    }

    /**
     * OneQuartern gives 1.25, OneHalf gives 1.5 and Twice gives 2.0; One or null gives 1.0.
     */
    public ShowSpeedView(Activity activity, SpeedOption speed) {
        super(activity);
        this.context = activity;
        if (speed == SpeedOption.OneQuartern) {
            this.speed = 1.25f;
        } else if (speed == SpeedOption.OneHalf) {
            this.speed = 1.5f;
        } else if (speed == SpeedOption.Twice) {
            this.speed = 2.0f;
        } else {
            this.speed = 1.0f;
        }
        inflateViews();
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.layout_speed_dialog, this, true);
        bindViews(content);
    }

    private void bindViews(View root) {
        speedGroup = root.findViewById(R.id.alivc_rg_speed);
        // Checking before bindListener means the initial selection raises no onCheckedChanged
        // call.
        checkCurrentSpeed();
        bindListener();
    }

    private void checkCurrentSpeed() {
        int checkIndex;
        // Matching is by exact float value: 1.25 selects child 1, while an unlisted value such as
        // 0.75 falls back to child 0.
        if (speed == 1.25f) {
            checkIndex = 1;
        } else if (speed == 1.5f) {
            checkIndex = 2;
        } else if (speed == 2.0f) {
            checkIndex = 3;
        } else {
            checkIndex = 0;
        }
        View v = speedGroup.getChildAt(checkIndex);
        speedGroup.check(v.getId());
    }

    private void bindListener() {
        //监听当前选中的速度
        speedGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (listener != null) {
            // Passes the raw group and checked id, so mapping the id back to a speed is left to
            // the listener.
            listener.onSpeedChecked(group, checkedId);
        }
    }

    public interface SpeedCheckedListener {
        /**
         * 选中速度选项
         *
         * @param group
         * @param checkedId
         */
        void onSpeedChecked(RadioGroup group, int checkedId);
    }

    public void setOnSpeedCheckedChangedListener(SpeedCheckedListener listener) {
        this.listener = listener;
    }
}
