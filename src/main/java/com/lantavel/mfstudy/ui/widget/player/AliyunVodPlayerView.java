/*
 * Wraps a VideoPlayer in a FrameLayout stack, bottom to top: video surface, gesture layer, top and
 * bottom control bars, then tips. A source given through setAuthInfo or setLocalSource goes
 * through loadSource, which may hold a stream back behind the mobile-data tip until the user
 * continues. Player events update the seek bar and time labels and are passed on to whichever
 * listeners the screen has set. The bars hide themselves after a delay that every show restarts.
 * The host must call onResume, onStop and onDestroy from its own lifecycle, because network
 * watching and pausing depend on them.
 */
package com.lantavel.mfstudy.ui.widget.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.lantavel.mfstudy.App;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DateUtils;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.service.PlayerListener;
import com.lantavel.mfstudy.ui.widget.player.clickdialog.SpeedOption;
import com.lantavel.mfstudy.ui.widget.player.gesturedialog.GestureHelper;
import com.lantavel.mfstudy.ui.widget.player.gesturedialog.GestureView;
import com.lantavel.mfstudy.ui.widget.player.listener.DownloadListener;
import com.lantavel.mfstudy.ui.widget.player.listener.LineListener;
import com.lantavel.mfstudy.ui.widget.player.listener.NextListener;
import com.lantavel.mfstudy.ui.widget.player.listener.PreviousListener;
import com.lantavel.mfstudy.ui.widget.player.listener.RateListener;
import com.lantavel.mfstudy.ui.widget.player.listener.ShowControlsListener;
import com.lantavel.mfstudy.ui.widget.player.listener.SubtitleListener;
import com.lantavel.mfstudy.ui.widget.player.listener.VideoControlListener;
import com.lantavel.mfstudy.ui.widget.player.listener.VolumeListener;
import com.lantavel.mfstudy.ui.widget.player.tipsview.TipsView;

/**
 * The course video player: a VideoPlayer drawing into a SurfaceView, with a gesture layer
 * (tap: controls, double tap: play/pause, left drag: brightness, right drag: volume), controls
 * (play/pause, position, seek bar, duration, speed, full screen; download and share on top) and
 * tips for errors, loading and mobile data. The listeners the screen sets are called from the
 * player's own events and from the controls.
 */
public class AliyunVodPlayerView extends FrameLayout {

    /**
     * How long the bars stay up. showControls restarts this delay, and a seek-bar drag cancels it
     * until the finger lifts.
     */
    private static final long AUTO_HIDE_MS = 5000;

    /**
     * Every control and lifecycle call goes through this player, and its events come back through
     * the listeners wired in initPlayer.
     */
    private VideoPlayer videoPlayer;
    private SurfaceView surfaceView;
    private GestureView gestureView;
    /**
     * Stays null when the context is not an Activity, and then brightness and volume drags do
     * nothing.
     */
    private GestureHelper gestureHelper;
    private TipsView tipsView;
    /**
     * Registered in onResume and unregistered in onStop and onDestroy, so network changes only
     * reach this view while the screen is in front.
     */
    private PlayerNetworkUtils networkUtils;

    /**
     * The two bars are always shown and hidden together, and onSingleTap reads only the bottom one
     * to decide which way to toggle.
     */
    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private ImageView playButton;
    private TextView positionText;
    private TextView durationText;
    private SeekBar seekBar;
    private TextView speedButton;
    private TextView screenModeButton;

    /**
     * Each setter clears the other field, so at most one of vidAuth and localSource is set. Only
     * vidAuth, the streamed source, can bring up the mobile-data tip.
     */
    private VidAuth vidAuth;
    private UrlSource localSource;
    /**
     * False until the current source has been handed to the player; a source held back by the
     * mobile-data tip is loaded when the user continues.
     */
    private boolean sourceLoaded = false;
    /**
     * Set once the user chose to continue on mobile data, so the tip does not come back.
     */
    private boolean mobileDataAllowed = false;
    private boolean autoPlay = true;
    /**
     * Set from onStateChanged. switchPlayState uses it to choose between pause and start, and
     * onStop uses it to remember whether to resume.
     */
    private boolean playing = false;
    /**
     * Written by onStop and consumed once by onResume, so coming back to the screen restarts only
     * a video that was playing when it left.
     */
    private boolean resumeOnStart = false;
    /**
     * True while a finger is on the seek bar. It stops position updates from moving the thumb and
     * keeps the bars from auto-hiding.
     */
    private boolean seeking = false;
    /**
     * Latest playback position in ms as reported by the player, returned by getVideoPostion.
     */
    private long currentPosition = 0;
    private SpeedOption currentSpeed = SpeedOption.One;
    /**
     * Kept in step both by the full-screen button and by onConfigurationChanged, so a rotation not
     * caused by the button also updates it.
     */
    private PlayerSize screenMode = PlayerSize.Small;
    /**
     * Starting point for a brightness drag, the middle of 0..255 until setScreenBrightness gives
     * the real value.
     */
    private int brightness = 128;

    /**
     * Listeners set by the screen. Each may be null, and every call site checks for null before
     * calling.
     */
    private IPlayer.OnPreparedListener preparedListener;
    private IPlayer.OnCompletionListener completionListener;
    private IPlayer.OnRenderingStartListener firstFrameListener;
    private IPlayer.OnErrorListener errorListener;
    private IPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * The interface types here do not match the events they carry, so the call sites show which
     * event reaches which method. For example, the play-end event arrives as onSubtitle and the
     * download button calls onShowControls.
     */
    private SubtitleListener stoppedListener;
    private VolumeListener playStateBtnClickListener;
    private DownloadListener timeExpiredListener;
    private RateListener brightnessListener;
    private LineListener seekStartListener;
    private PreviousListener speedClickListener;
    private ShowControlsListener downloadClickListener;
    private NextListener shareClickListener;

    /**
     * A single instance, so removeCallbacks can cancel a pending hide before a new one is posted.
     */
    private Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    public AliyunVodPlayerView(Context context) {
        super(context);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters. The views are added in this order, so later ones draw above earlier ones
     * and get touches first: the bars take button taps before the gesture layer, and tips cover
     * everything. The player callbacks reference views built in later steps, so they only work
     * once init has finished.
     */
    private void init() {
        setBackgroundColor(Color.BLACK);
        initPlayer();
        initSurface();
        initGesture();
        initControls();
        initTips();
        initNetwork();
    }

    private void initPlayer() {
        videoPlayer = new VideoPlayer(getContext(), new PlayerListener() {
            @Override
            public void onReset() {
                // A reset clears the seek bar, including its max, and both time labels, so nothing
                // from the previous source shows until new media info arrives.
                currentPosition = 0;
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBar.setMax(0);
                positionText.setText(DateUtils.formatClock(0));
                durationText.setText(DateUtils.formatClock(0));
            }

            @Override
            public void onBufferChanged(int position) {
                // The buffered position is drawn as the seek bar's secondary progress, on the same
                // ms scale as the main progress.
                seekBar.setSecondaryProgress(position);
            }

            @Override
            public void onMediaInfoChanged(MediaInfo mediaInfo) {
                // The seek bar runs in ms, while the labels get seconds. For example, a 95000 ms
                // video sets max 95000 and formats 95 seconds.
                seekBar.setMax(mediaInfo.getDuration());
                durationText.setText(DateUtils.formatClock(mediaInfo.getDuration() / 1000));
            }

            @Override
            public void onStateChanged(PlayerState playState) {
                // Only the Playing state counts as playing, so buffering, prepared or error states
                // all show the start icon.
                playing = playState == PlayerState.Playing;
                playButton.setImageResource(playing ? R.mipmap.ic_stop_4 : R.mipmap.ic_start_4);
            }

            @Override
            public void onPositionChanged(int position) {
                currentPosition = position;
                // While the user drags, the position is still recorded but the thumb and label are
                // left alone, so the drag is not pulled back every tick.
                if (!seeking) {
                    seekBar.setProgress(position);
                    positionText.setText(DateUtils.formatClock(position / 1000));
                }
            }
        });
        videoPlayer.setPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Loading is hidden here as well as on the first frame, so a video that stays
                // paused after prepare does not keep the spinner.
                tipsView.hideLoading();
                // Autoplay is always on in VideoPlayer; without it here the video waits paused.
                if (!autoPlay) {
                    videoPlayer.pause();
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        videoPlayer.setCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        videoPlayer.setErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // An error without a message gets a fixed text, and one without a code is shown as
                // -1, so the tip always has both values.
                String msg = errorInfo.getMsg() != null ? errorInfo.getMsg() : "播放出错";
                int code = errorInfo.getCode() != null ? errorInfo.getCode().getValue() : -1;
                tipsView.showErrorTipView(code, "", msg);
                if (errorListener != null) {
                    errorListener.onError(errorInfo);
                }
            }
        });
        videoPlayer.setRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The first rendered frame also hides loading, which covers seeks and restarts
                // that do not go through onPrepared.
                tipsView.hideLoading();
                if (firstFrameListener != null) {
                    firstFrameListener.onRenderingStart();
                }
            }
        });
        videoPlayer.setSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }
            }
        });
        // The player's end-of-play event reaches the screen through the stopped listener's
        // onSubtitle.
        videoPlayer.setPlayEndListener(new SubtitleListener() {
            @Override
            public void onSubtitle() {
                if (stoppedListener != null) {
                    stoppedListener.onSubtitle();
                }
            }
        });
    }

    private void initSurface() {
        // The surface is the first child, so it sits under every other layer and fills the view.
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is handed over on both create and change, so the player always draws
                // into the current surface.
                videoPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                videoPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The surface is detached when it is destroyed, for example in the background, and
                // is attached again by surfaceCreated when a new one appears.
                videoPlayer.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void initGesture() {
        // The helper needs an Activity to show its dialogs, so other contexts get no brightness or
        // volume gestures.
        if (getContext() instanceof Activity) {
            gestureHelper = new GestureHelper((Activity) getContext());
        }
        gestureView = new GestureView(getContext());
        gestureView.setOnGestureListener(new GestureView.GestureListener() {
            /**
             * Seeking is done with the seek bar.
             */
            @Override
            public void onHorizontalDrag(float nowX, float downX) {
            }

            @Override
            public void onBrightnessDrag(float nowY, float downY) {
                // A zero height would divide by zero in the percent calculation below.
                if (gestureHelper == null || getHeight() == 0) {
                    return;
                }
                // Percent of the player height dragged upwards.
                int changePercent = (int) ((downY - nowY) * 100 / getHeight());
                // For example, a 600 px tall player dragged up from y 500 to y 350 gives (150 *
                // 100 / 600) = 25, and downward drags give negative values. The dialog starts from
                // the brightness field, and the value updateBrightnessDialog returns goes to the
                // listener's onRate.
                gestureHelper.showBrightnessDialog(AliyunVodPlayerView.this, brightness);
                int target = gestureHelper.updateBrightnessDialog(changePercent);
                if (brightnessListener != null) {
                    brightnessListener.onRate(target);
                }
            }

            @Override
            public void onVolumeDrag(float nowY, float downY) {
                // Volume is applied here directly to the music stream rather than through a
                // listener.
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (gestureHelper == null || audioManager == null || getHeight() == 0) {
                    return;
                }
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // A zero max volume would divide by zero when the current level is turned into a
                // percent.
                if (max <= 0) {
                    return;
                }
                int changePercent = (int) ((downY - nowY) * 100 / getHeight());
                // The current level is shown as a percent of the maximum. For example, level 9 of
                // 15 starts the dialog at 60.
                gestureHelper.showVolumeDialog(AliyunVodPlayerView.this,
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / max);
                int target = gestureHelper.updateVolumeDialog(changePercent);
                // The returned percent is scaled back to stream steps with integer division. For
                // example, 60 of max 15 gives 9, and 50 of 15 gives 7.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target * max / 100, 0);
            }

            @Override
            public void onGestureEnd() {
                // Both dialogs are dismissed when a gesture ends, since only one of them was open
                // and the other dismiss is harmless here.
                if (gestureHelper != null) {
                    gestureHelper.dismissBrightnessDialog();
                    gestureHelper.dismissVolumeDialog();
                }
            }

            @Override
            public void onDoubleTap() {
                switchPlayState();
            }

            @Override
            public void onSingleTap() {
                // A tap toggles both bars together, and showing them also restarts the auto-hide
                // delay.
                if (bottomBar.getVisibility() == VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                }
            }
        });
        addView(gestureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initControls() {
        // The bar height and padding are in dp converted to pixels, so the controls keep the same
        // physical size on every screen density.
        int barHeight = DensityUtils.dp2px(getContext(), 40f);
        int padding = DensityUtils.dp2px(getContext(), 8f);

        // 顶部栏：下载、分享
        topBar = new LinearLayout(getContext());
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Both bars use a translucent black background so the video stays visible under them.
        topBar.setBackgroundColor(Color.parseColor("#66000000"));
        // The download button only forwards the click, through onShowControls of the listener from
        // setOnShowDownloadClickListener.
        TextView downloadButton = createText("下载");
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadClickListener != null) {
                    downloadClickListener.onShowControls();
                }
            }
        });
        topBar.addView(downloadButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        ImageView shareButton = new ImageView(getContext());
        shareButton.setImageResource(R.mipmap.ic_share);
        shareButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        shareButton.setPadding(padding, padding, padding, padding);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) {
                    // The share button forwards through onNext of the listener from
                    // setOnShowShareClickListener.
                    shareClickListener.onNext();
                }
            }
        });
        topBar.addView(shareButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));

        // 底部栏：播放/暂停、进度、倍速、全屏
        bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(Color.parseColor("#66000000"));
        playButton = new ImageView(getContext());
        playButton.setImageResource(R.mipmap.ic_start_4);
        playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        playButton.setPadding(padding, padding, padding, padding);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button and a double tap share switchPlayState, so both report to the
                // same listener and both reshow the bars.
                switchPlayState();
            }
        });
        bottomBar.addView(playButton, new LinearLayout.LayoutParams(barHeight, barHeight));
        positionText = createText(DateUtils.formatClock(0));
        bottomBar.addView(positionText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        seekBar = new SeekBar(getContext());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags update the label here. Progress set by the player already updates it
                // in onPositionChanged.
                if (fromUser) {
                    positionText.setText(DateUtils.formatClock(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag cancels the pending hide so the bars cannot vanish under the
                // finger, and the listener gets the position the drag began from.
                seeking = true;
                removeCallbacks(autoHide);
                if (seekStartListener != null) {
                    seekStartListener.onLineChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The progress is already in ms, so it goes to the player unchanged. The hide is
                // posted again only once the finger lifts.
                videoPlayer.seekTo(seekBar.getProgress());
                postDelayed(autoHide, AUTO_HIDE_MS);
            }
        });
        // Width 0 with weight 1 lets the seek bar take whatever width the buttons and labels
        // leave.
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, barHeight, 1));
        durationText = createText(DateUtils.formatClock(0));
        bottomBar.addView(durationText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        speedButton = createText("倍速");
        speedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedClickListener != null) {
                    // The speed button only forwards through onPrevious. The actual change comes
                    // back through changeSpeed.
                    speedClickListener.onPrevious();
                }
            }
        });
        bottomBar.addView(speedButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        screenModeButton = createText("全屏");
        screenModeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles between Full and Small.
                setScreenMode(screenMode == PlayerSize.Full ? PlayerSize.Small : PlayerSize.Full);
            }
        });
        bottomBar.addView(screenModeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight));
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

        // The bars start visible and the first auto-hide is scheduled, so they disappear on their
        // own if the user never touches them.
        showControls();
    }

    /**
     * Shared style for the bar labels and text buttons: white 12 sp text, centered, with 8 dp
     * padding on the sides.
     */
    private TextView createText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dp2px(getContext(), 8f);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    private void initTips() {
        tipsView = new TipsView(getContext());
        tipsView.setOnTipClickListener(new TipsView.TipsClickListener() {
            @Override
            public void onContinuePlay() {
                // Allowing mobile data sticks for the life of this view. If loadSource had held
                // the source back, it is loaded now and passes the check, otherwise the paused
                // player just starts.
                mobileDataAllowed = true;
                tipsView.hideNetChangeTip();
                if (!sourceLoaded) {
                    loadSource();
                } else {
                    videoPlayer.start();
                }
            }

            @Override
            public void onStopPlay() {
                // Declining only hides the tip and pauses, and mobileDataAllowed stays false, so
                // the tip comes back on the next load or network change.
                tipsView.hideNetChangeTip();
                videoPlayer.pause();
            }

            @Override
            public void onReplay() {
                // A replay reloads the current source from scratch, including the mobile-data
                // check.
                loadSource();
            }

            @Override
            public void onRefresh() {
                // A refresh also goes through loadSource, so it clears the error tip and may show
                // the mobile-data tip.
                loadSource();
            }

            @Override
            public void onTimeExpiredError() {
                // An expired play time clears all tips and hands control to the screen through
                // onDownload.
                tipsView.hideAll();
                if (timeExpiredListener != null) {
                    timeExpiredListener.onDownload();
                }
            }
        });
        // The tips view is the last child, so it is drawn above the video and the bars.
        addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initNetwork() {
        networkUtils = new PlayerNetworkUtils(getContext());
        networkUtils.setVideoPlayer(new PlayerNetworkUtils.NetworkListener() {
            /**
             * Now on mobile data: streaming stops behind the tip unless it is allowed.
             */
            @Override
            public void onReconnected() {
                // The player is paused before the tip shows, so no data is used while the user
                // decides.
                if (needsMobileDataTip()) {
                    videoPlayer.pause();
                    tipsView.showNetChangeTip();
                }
            }

            /**
             * Now on wifi: the mobile-data tip is no longer needed.
             */
            @Override
            public void onPausedByNetwork() {
                tipsView.hideNetChangeTip();
            }

            /**
             * The screen learns of a lost network through setNetConnectedListener.
             */
            @Override
            public void onNetworkUnavailable() {
            }
        });
    }

    /**
     * Only streamed sources use mobile data; local files never ask.
     */
    private boolean needsMobileDataTip() {
        // All four conditions must hold: a stream is set, the user has not allowed it on this
        // view, the app-wide preference from App does not allow mobile-data playback, and the
        // device is on mobile data.
        return vidAuth != null && !mobileDataAllowed && !App.Companion.getCan4GPlayVideoPref()
                && PlayerNetworkUtils.isMobileNetwork(getContext());
    }

    /**
     * Hands the current source to the player, or, for a stream on mobile data that is not
     * allowed yet, shows the mobile-data tip instead.
     */
    private void loadSource() {
        // Any earlier error or tip is cleared first, so a reload after an error starts from a
        // clean overlay.
        tipsView.hideAll();
        if (needsMobileDataTip()) {
            // The flag is cleared so that onContinuePlay loads the source instead of just starting
            // the player.
            sourceLoaded = false;
            tipsView.showNetChangeTip();
            return;
        }
        // Loading is shown until onPrepared or the first frame hides it. If neither source is set,
        // loading shows but nothing is handed to the player.
        sourceLoaded = true;
        tipsView.showLoading();
        if (vidAuth != null) {
            videoPlayer.setVidAuth(vidAuth);
        } else if (localSource != null) {
            videoPlayer.setLocalSource(localSource);
        }
    }

    /**
     * Pauses while playing, starts otherwise; the listener gets the state before the click, 3 for
     * playing and 4 for paused.
     */
    private void switchPlayState() {
        // The state is taken before the toggle, so the listener learns what was happening when the
        // user tapped.
        int state = playing ? IPlayer.started : IPlayer.paused;
        if (playing) {
            videoPlayer.pause();
        } else {
            videoPlayer.start();
        }
        if (playStateBtnClickListener != null) {
            playStateBtnClickListener.onVolume(state);
        }
        showControls();
    }

    private void showControls() {
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        // Any earlier hide is cancelled before posting, so the bars always stay up for the full
        // delay after the latest show.
        removeCallbacks(autoHide);
        postDelayed(autoHide, AUTO_HIDE_MS);
    }

    private void hideControls() {
        removeCallbacks(autoHide);
        // The pending hide is removed before this check, so a hide that fires during a drag is
        // dropped. onStopTrackingTouch posts a new one.
        if (seeking) {
            return;
        }
        topBar.setVisibility(GONE);
        bottomBar.setVisibility(GONE);
    }

    /**
     * Full asks the activity for landscape and Small for portrait; the activity resizes the view
     * when the configuration changes.
     */
    private void setScreenMode(PlayerSize mode) {
        // Only the requested orientation changes here. The label is set at once, and
        // onConfigurationChanged sets both again when the rotation lands.
        screenMode = mode;
        screenModeButton.setText(mode == PlayerSize.Full ? "退出全屏" : "全屏");
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(mode == PlayerSize.Full
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape always counts as Full, so turning the device also switches the mode and the
        // button label.
        screenMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? PlayerSize.Full : PlayerSize.Small;
        screenModeButton.setText(screenMode == PlayerSize.Full ? "退出全屏" : "全屏");
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Setting a stream drops any local file and loads at once, which may stop at the mobile-data
     * tip.
     */
    public void setAuthInfo(VidAuth vidAuth) {
        this.vidAuth = vidAuth;
        this.localSource = null;
        loadSource();
    }

    /**
     * Setting a local file drops any stream, so needsMobileDataTip is false and the file always
     * loads straight away.
     */
    public void setLocalSource(UrlSource localSource) {
        this.localSource = localSource;
        this.vidAuth = null;
        loadSource();
    }

    /**
     * seconds, e.g. a saved progress of 12.5 seeks to 12500 ms. Playback starts after the seek.
     */
    public void seekTo(double seconds) {
        // The fraction is cut off by the int cast, so 12.5009 s also seeks to 12500 ms.
        videoPlayer.seekTo((int) (seconds * 1000));
    }

    /**
     * In ms.
     */
    public int getVideoPostion() {
        // The value is stored as a long but every update comes from an int, so the cast does not
        // lose anything.
        return (int) currentPosition;
    }

    /**
     * Shows the same error tip that player errors show, for errors the screen finds itself.
     */
    public void showErrorTipView(int code, String extra, String msg) {
        tipsView.showErrorTipView(code, extra, msg);
    }

    public PlayerSize getScreenMode() {
        return screenMode;
    }

    public SpeedOption getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * The label reflects the chosen option, and any option other than 1.25, 1.5 and 2 shows the
     * default text.
     */
    public void changeSpeed(SpeedOption speedOption) {
        currentSpeed = speedOption;
        videoPlayer.setSpeed(speedOption);
        if (speedOption == SpeedOption.OneQuartern) {
            speedButton.setText("1.25X");
        } else if (speedOption == SpeedOption.OneHalf) {
            speedButton.setText("1.5X");
        } else if (speedOption == SpeedOption.Twice) {
            speedButton.setText("2.0X");
        } else {
            speedButton.setText("倍速");
        }
    }

    /**
     * The brightness a brightness drag starts from, 0..255.
     */
    public void setScreenBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * Restarts what onStop paused and watches the network again.
     */
    public void onResume() {
        // Watching starts again before the possible restart, so a resume on mobile data can still
        // raise the tip through onReconnected.
        networkUtils.register();
        if (resumeOnStart) {
            resumeOnStart = false;
            videoPlayer.start();
        }
    }

    public void onStop() {
        networkUtils.unregister();
        // Whether the video was playing is saved before pausing, because the pause changes the
        // playing state.
        resumeOnStart = playing;
        videoPlayer.pause();
    }

    public void onDestroy() {
        // The pending hide and any open gesture dialog are cleared before the player is released.
        // The view should not be used after this call.
        networkUtils.unregister();
        removeCallbacks(autoHide);
        if (gestureHelper != null) {
            gestureHelper.dismissBrightnessDialog();
            gestureHelper.dismissVolumeDialog();
        }
        videoPlayer.release();
    }

    /**
     * Back in full screen returns to the small player and returns false, meaning the key is used
     * up; any other key returns true.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back in full screen is handled, and it goes through setScreenMode so the label and
        // orientation change together.
        if (keyCode == KeyEvent.KEYCODE_BACK && screenMode == PlayerSize.Full) {
            setScreenMode(PlayerSize.Small);
            return false;
        }
        return true;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * onFullscreenChanged is called when the network comes back (true if it had been lost) and
     * onStart4 when it is lost.
     */
    public void setNetConnectedListener(final VideoControlListener netConnectedListener) {
        // This replaces any earlier callback. The listener is called without a null check, so it
        // must not be null.
        networkUtils.setCallback(new PlayerNetworkUtils.NetworkCallback() {
            @Override
            public void onNetworkLost() {
                // A lost network reaches the screen through onStart4.
                netConnectedListener.onStart4();
            }

            @Override
            public void onNetworkRestored(boolean lost) {
                // The restored event passes on whether the network had been lost before, through
                // onFullscreenChanged.
                netConnectedListener.onFullscreenChanged(lost);
            }
        });
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnFirstFrameStartListener(IPlayer.OnRenderingStartListener firstFrameListener) {
        this.firstFrameListener = firstFrameListener;
    }

    public void setOnStoppedListener(SubtitleListener stoppedListener) {
        this.stoppedListener = stoppedListener;
    }

    public void setOnPlayStateBtnClickListener(VolumeListener playStateBtnClickListener) {
        this.playStateBtnClickListener = playStateBtnClickListener;
    }

    public void setOnTimeExpiredErrorListener(DownloadListener timeExpiredListener) {
        this.timeExpiredListener = timeExpiredListener;
    }

    public void setOnScreenBrightness(RateListener brightnessListener) {
        this.brightnessListener = brightnessListener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    public void setOnSeekStartListener(LineListener seekStartListener) {
        this.seekStartListener = seekStartListener;
    }

    public void setOnShowSpeedClickListener(PreviousListener speedClickListener) {
        this.speedClickListener = speedClickListener;
    }

    public void setOnShowDownloadClickListener(ShowControlsListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
    }

    public void setOnShowShareClickListener(NextListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }
}
