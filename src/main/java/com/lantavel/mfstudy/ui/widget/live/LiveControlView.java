/*
 * Builds the controls in code over the player: top and bottom bars 44dp high, plus a lock button
 * at the left middle. Clicks only report to listeners. Lock state and screen mode change only when
 * the owner calls setScreenLockStatus or setScreenModeStatus, and updateViews then sets which
 * parts show and what their labels say. show makes the view visible and restarts a five-second
 * timer that hides it, and hide and reset cancel that timer. The online count may arrive off the
 * UI thread and is posted to it.
 */
package com.lantavel.mfstudy.ui.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.ui.widget.player.PlaybackMode;
import com.lantavel.mfstudy.ui.widget.player.PlayerSize;
import com.lantavel.mfstudy.ui.widget.player.listener.FinishListener;
import com.lantavel.mfstudy.ui.widget.player.listener.HideControlsListener;
import com.lantavel.mfstudy.ui.widget.player.listener.LockListener;
import com.lantavel.mfstudy.ui.widget.player.listener.NextListener;
import com.lantavel.mfstudy.ui.widget.player.listener.ReplayListener;

/**
 * Controls over the live player: a top bar (back, room name, online count, share, settings), a
 * bottom bar (live state, full-screen switch) and, in full screen, a lock button. Shown controls
 * hide themselves after a few seconds; while locked only the lock button shows.
 */
public class LiveControlView extends FrameLayout {

    /**
     * Delay in milliseconds from show to the automatic hide.
     */
    private static final long AUTO_HIDE_MS = 5000;

    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private TextView titleText;
    private TextView onLineText;
    private TextView playStateText;
    private TextView screenModeButton;
    private TextView lockButton;

    /**
     * screenLocked and screenMode are the only state updateViews reads.
     */
    private boolean screenLocked = false;
    private PlayerSize screenMode = PlayerSize.Small;

    private LockListener lockListener;
    private ReplayListener screenModeListener;
    private FinishListener backListener;
    private NextListener shareListener;
    private HideControlsListener settingsListener;

    /**
     * Kept as one instance so removeCallbacks can cancel exactly the pending hide.
     */
    private Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide(PlaybackMode.EndMode.Normal);
        }
    };

    public LiveControlView(Context context) {
        super(context);
        init();
    }

    public LiveControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int barHeight = DensityUtils.dp2px(getContext(), 44f);
        int padding = DensityUtils.dp2px(getContext(), 10f);

        // 顶部栏
        topBar = new LinearLayout(getContext());
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(Color.parseColor("#66000000"));
        // The icon button fills a square cell as tall as the bar.
        ImageView backButton = createIcon(R.mipmap.ic_back, padding);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backListener != null) {
                    backListener.onFinish();
                }
            }
        });
        topBar.addView(backButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        titleText = createText("");
        titleText.setSingleLine(true);
        // Zero width with weight 1 lets the room name take the width the other items leave,
        // pushing the count, share and settings to the right.
        topBar.addView(titleText, new LinearLayout.LayoutParams(0, barHeight, 1));
        onLineText = createText("");
        topBar.addView(onLineText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        ImageView shareButton = createIcon(R.mipmap.ic_share, padding);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    // The share tap is reported through NextListener.onNext.
                    shareListener.onNext();
                }
            }
        });
        topBar.addView(shareButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        TextView settingsButton = createText("设置");
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingsListener != null) {
                    // The settings tap is reported through HideControlsListener.onHideControls;
                    // this view does not hide itself here.
                    settingsListener.onHideControls();
                }
            }
        });
        topBar.addView(settingsButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));

        // 底部栏
        bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(Color.parseColor("#66000000"));
        playStateText = createText("");
        bottomBar.addView(playStateText, new LinearLayout.LayoutParams(0, barHeight, 1));
        screenModeButton = createText("全屏");
        screenModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenModeListener != null) {
                    // Reports the tap only; the button's label changes once setScreenModeStatus is
                    // called.
                    screenModeListener.onReplay();
                }
            }
        });
        bottomBar.addView(screenModeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

        // 锁屏按钮
        lockButton = createText("锁屏");
        lockButton.setBackgroundColor(Color.parseColor("#66000000"));
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lockListener != null) {
                    // Reports the tap only; the lock takes effect once setScreenLockStatus is
                    // called.
                    lockListener.onLock();
                }
            }
        });
        // Added last, so it is drawn above both bars.
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // The starting state is unlocked and Small: both bars shown, the lock button gone, and the
        // full-screen label on the mode button.
        updateViews();
    }

    private TextView createText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dp2px(getContext(), 10f);
        // Vertical padding is half the horizontal: 10dp at the sides, 5dp at top and bottom.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return textView;
    }

    private ImageView createIcon(int resId, int padding) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        // CENTER_INSIDE keeps the icon centred inside the padding and never scales it up past its
        // own size.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    /**
     * Locked, only the lock button shows. The lock button exists only in full screen.
     */
    private void updateViews() {
        topBar.setVisibility(screenLocked ? GONE : VISIBLE);
        bottomBar.setVisibility(screenLocked ? GONE : VISIBLE);
        // For example, Full and locked shows only the lock button with its unlock label; Small and
        // locked shows neither the bars nor the lock button.
        lockButton.setVisibility(screenMode == PlayerSize.Full ? VISIBLE : GONE);
        lockButton.setText(screenLocked ? "解锁" : "锁屏");
        screenModeButton.setText(screenMode == PlayerSize.Full ? "退出全屏" : "全屏");
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        if (roomInfo != null) {
            // A null room leaves the previous title.
            titleText.setText(roomInfo.getName());
        }
    }

    /**
     * 0 is a room that is playing live; any other state reads as not started.
     */
    public void setPlayState(int state) {
        playStateText.setText(state == 0 ? "直播中" : "未开始");
    }

    /**
     * May be called off the UI thread, from the SDK listener.
     */
    public void setOnLineCount(final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                // The text view is changed only inside the posted runnable, on the UI thread.
                onLineText.setText("在线 " + count);
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        // Removing first means repeated calls restart the five seconds instead of queuing several
        // hides.
        removeCallbacks(autoHide);
        postDelayed(autoHide, AUTO_HIDE_MS);
    }

    public void hide(PlaybackMode.EndMode endMode) {
        // Cancels a pending automatic hide before hiding.
        removeCallbacks(autoHide);
        setVisibility(GONE);
    }

    public void setScreenLockStatus(boolean screenLocked) {
        this.screenLocked = screenLocked;
        updateViews();
    }

    public void setScreenModeStatus(PlayerSize screenMode) {
        this.screenMode = screenMode;
        updateViews();
    }

    /**
     * Unlocks and hides the controls.
     */
    public void reset() {
        screenLocked = false;
        // Refreshes the views before hiding, so the next show starts unlocked; the screen mode is
        // kept.
        updateViews();
        hide(PlaybackMode.EndMode.Normal);
    }

    public void setOnScreenLockClickListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    public void setOnScreenModeClickListener(ReplayListener screenModeListener) {
        this.screenModeListener = screenModeListener;
    }

    public void setOnBackClickListener(FinishListener backListener) {
        this.backListener = backListener;
    }

    public void setOnShowShareClickListener(NextListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setOnShowSettingsClickListener(HideControlsListener settingsListener) {
        this.settingsListener = settingsListener;
    }
}
