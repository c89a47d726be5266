/*
 * Plays a live stream inside a RelativeLayout, with full-size overlays for gestures, playback
 * controls, a guide, tips and a settings panel stacked above a texture view. Construction runs
 * init once: it builds the views and a DWLivePlayer, and registers that player with the DWLive
 * singleton. start() then hands the SDK liveListener and begins the stream. SDK events pass
 * through liveListener to the chat listener, the control view and the registered callbacks, while
 * player callbacks bind the surface and size the texture view. Gesture, control and settings
 * callbacks share fields such as screenMode, screenLocked, playMode, surface, volume and
 * brightness, and the host is expected to forward onResume, onPause and onDestroy.
 */
package com.lantavel.mfstudy.ui.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.lantavel.mfstudy.App;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.ui.widget.live.listener.ChatListener;
import com.lantavel.mfstudy.ui.widget.player.GuideView;
import com.lantavel.mfstudy.ui.widget.player.PlaybackMode;
import com.lantavel.mfstudy.ui.widget.player.PlayerNetworkUtils;
import com.lantavel.mfstudy.ui.widget.player.PlayerSize;
import com.lantavel.mfstudy.ui.widget.player.listener.DownloadListener;
import com.lantavel.mfstudy.ui.widget.player.listener.FinishListener;
import com.lantavel.mfstudy.ui.widget.player.listener.HideControlsListener;
import com.lantavel.mfstudy.ui.widget.player.listener.LockListener;
import com.lantavel.mfstudy.ui.widget.player.listener.NextListener;
import com.lantavel.mfstudy.ui.widget.player.listener.ReplayListener;
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShowSettingsView;
import com.lantavel.mfstudy.ui.widget.player.gesturedialog.GestureHelper;
import com.lantavel.mfstudy.ui.widget.player.gesturedialog.GestureView;
import com.lantavel.mfstudy.ui.widget.player.tipsview.TipsView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveVideoView extends RelativeLayout {
    // 获取申请窗口管理类
    private WindowManager windowManager;
    /**
     * Context saved in init and used to load animations, fetch the window service and, when it is
     * an Activity, change brightness and orientation.
     */
    private Context context;

    private View inflatedView;

    /**
     * Surface wrapping the first SurfaceTexture the view reports. It is re-bound to the player
     * after prepare and passed to changePlayMode, and stays null until a texture is available, so
     * every updatePlayMode call is guarded on it.
     */
    private Surface surface;
    /**
     * Null until the settings panel reports a mode, so start, onResume and isAudioMode skip
     * mode-dependent work until then.
     */
    private DWLive.PlayMode playMode; // 语音模式，视频模式
    /**
     * First texture received. When the view reports a new texture, this one is handed back to it
     * so the player keeps drawing into the same buffer.
     */
    private SurfaceTexture surfaceTexture;

    private DWLivePlayer player;

    private LiveControlView liveControlView;
    private ShowSettingsView showSettingsView;
    private GestureView gestureView;
    private GuideView guideView;
    private TipsView tipsView;
    private ChatListener chatListener;

    private ResizeTextureView videoContainer;
    private View audioWaveView;
    private ImageView audioImage;

    private GestureHelper gestureHelper;

    private PlayerNetworkUtils playerNetworkUtils; // 网络状态相关

    private NextListener shareListener;
    private HideControlsListener settingsListener;
    private FinishListener backClickListener;
    private ReadyListener readyListener;

    boolean ready = false;
    private boolean screenLocked = false;
    /**
     * Starts as Small; the screen-mode button toggles it and the back button reads it to decide
     * between leaving full screen and finishing.
     */
    private PlayerSize screenMode = PlayerSize.Small;

    private DownloadListener timeExpiredListener = null;
    private NetConnectedListener netConnectedListener = null;
    private InitFinishListener initFinishListener = null;
    private StreamStartListener streamStartListener = null;

    /**
     * Last value returned by the brightness dialog; it is divided by 255 before being written to
     * the window, so it is kept on a 0 to 255 style scale.
     */
    private int brightness; // 亮度
    /**
     * Kept as a 0 to 1 gain for both channels; the starting 0.1 is shown to the volume dialog as
     * 10.
     */
    private float volume = 0.1f; // 音量
    /**
     * Set in onInitFinished from the SDK and copied into the settings panel when it is built or
     * when it still holds 0.
     */
    private int playSource = 0; // 直播源

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            // A stored texture means the player already has a Surface for it, so it is reattached
            // to the view rather than wrapped again. Only the first texture creates a Surface and
            // binds it to the player.
            if (LiveVideoView.this.surfaceTexture != null) {
                videoContainer.setSurfaceTexture(LiveVideoView.this.surfaceTexture);
            } else {
                LiveVideoView.this.surfaceTexture = surfaceTexture;
                LiveVideoView.this.surface = new Surface(surfaceTexture);
                player.setSurface(LiveVideoView.this.surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false tells TextureView not to release the texture, which keeps it alive
            // for the reattach step above.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final IMediaPlayer iMediaPlayer) {
            // Posting runs the work on this view's UI message queue, because the listener and the
            // views it touches are called from there.
            post(new Runnable() {
                @Override
                public void run() {
                    // Re-binds the stored surface once the player is prepared; if no texture has
                    // arrived yet, onSurfaceTextureAvailable does the binding later.
                    if (surface != null) {
                        player.setSurface(surface);
                    }
                    if (readyListener != null) {
                        readyListener.onReady(LiveVideoView.this);
                    }
                }
            });
        }
    };

    /**
     * 视频界面展示
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int w, int h, int sarNum, int sarDen) {
            // Reads the dimensions from the player rather than the w and h arguments, and skips
            // zero values, so the container is only resized once both width and height are known.
            int videoWidth = iMediaPlayer.getVideoWidth();
            int videoHeight = iMediaPlayer.getVideoHeight();

            if (videoWidth != 0 && videoHeight != 0) {
                videoContainer.setVideoSize(videoWidth, videoHeight);
            }
        }
    };

    /**
     * SDK callback set, registered through setDWLivePlayParams in start(). Only chat,
     * announcement, user count, status and init events are forwarded; the rest are left empty or
     * just logged.
     */
    private DWLiveListener liveListener = new DWLiveListener() {

        @Override
        public void onLiveStatus(DWLive.PlayStatus play_status) {
            // Compares enum names, so only the PLAYING status reaches streamStartListener; every
            // other status is ignored.
            if (play_status.name() != null && play_status.name().equals(DWLive.PlayStatus.PLAYING.name())) {
                if (streamStartListener != null) {
                    streamStartListener.onStreamStarted();
                }
            }
        }

        @Override
        public void onLivePlayedTime(int playedTimeSeconds) {
        }

        @Override
        public void onLivePlayedTimeException(Exception e) {
        }

        @Override
        public void onNotification(String s) {
        }

        @Override
        public void onInitFinished(int playSource, List<QualityInfo> qualityInfos) {

            // Returns before any UI work while the SDK has no instance or no room info yet,
            // leaving playSource and the control view unchanged.
            if (DWLive.getInstance() == null || DWLive.getInstance().getRoomInfo() == null) {
                return;
            }
            // The SDK callback is moved onto the UI thread because the control view and the chat
            // listener update views.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps the source index the SDK reported so the settings panel can preselect
                    // it.
                    LiveVideoView.this.playSource = playSource;
                    if (chatListener != null) {
                        chatListener.onAnnouncement(false, DWLive.getInstance().getAnnouncement());
                    }
                    liveControlView.setRoomInfo(DWLive.getInstance().getRoomInfo());
                    if (liveControlView != null) {
                        liveControlView.setPlayState(0);
                    }

                    if (initFinishListener != null) {
                        initFinishListener.onInitFinished2(DWLive.getInstance().getRoomInfo());
                    }
                }
            });
        }

        @Override
        public void onHistoryChatMessage(ArrayList<ChatMessage> arrayList) {
            if (chatListener != null) {
                chatListener.onHistoryChatMessage(arrayList);
            }
        }

        @Override
        public void onBanChat(int banChatType) {
            if (chatListener != null) {
                chatListener.onBanChat(banChatType);
            }
        }

        @Override
        public void onUnBanChat(int allowChatType) {
            if (chatListener != null) {
                chatListener.onUnBanChat(allowChatType);
            }
        }

        @Override
        public void onChatMessageStatus(String status) {
            if (chatListener != null) {
                chatListener.onChatMessageStatus(status);
            }
        }

        @Override
        public void onUserCountMessage(int userCount) {
            if (liveControlView != null) {
                liveControlView.setOnLineCount(userCount);
            }
        }

        @Override
        public void onKickOut(int kickOutType) {

        }

        @Override
        public void onStreamEnd(boolean isEnd) {

        }

        @Override
        public void isPlayedBack(boolean isPlayedBack) {

        }

        @Override
        public void onVoteStart(int voteId, int duration) {

        }

        @Override
        public void onVoteResult(JSONObject jsonObject) {

        }

        @Override
        public void onVoteStop() {

        }

        @Override
        public void onBroadcastMsg(String message) {
            if (chatListener != null) {
                chatListener.onBroadcastMsg(message);
            }
        }

        @Override
        public void onCustomMessage(String message) {

        }

        @Override
        public void onInformation(String s) {

        }

        @Override
        public void onAnnouncement(boolean publish, String content) {
            if (chatListener != null) {
                chatListener.onAnnouncement(publish, content);
            }
        }

        @Override
        public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> list) {
            if (chatListener != null) {
                // A null history list is ignored. Otherwise each entry's content is passed on in
                // list order through the same onBroadcastMsg used for live broadcasts.
                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    chatListener.onBroadcastMsg(list.get(i).getContent());
                }
            }
        }

        @Override
        public void onPublicChatMessage(ChatMessage chatMessage) {

            if (chatListener != null) {
                chatListener.onPublicChatMessage(chatMessage);
            }
        }

        @Override
        public void onSilenceUserChatMessage(ChatMessage chatMessage) {
            if (chatListener != null) {
                chatListener.onSilenceUserChatMessage(chatMessage);
            }
        }

        @Override
        public void onQuestion(Question question) {

        }

        @Override
        public void onAnswer(Answer answer) {

        }

        @Override
        public void onPublishQuestion(String code) {

        }

        @Override
        public void onPrizeSend(int type, String nickName, String code) {

        }

        @Override
        public void onRollCall(int time) {

        }

        @Override
        public void onSwitchVideoDoc(boolean switchVideoDoc) {

        }

        @Override
        public void onSwitchSource(String message) {

        }

        @Override
        public void onStartLottery(String publisherName) {

        }

        @Override
        public void onStopLottery(String publisherName) {

        }

        @Override
        public void onLotteryResult(boolean messageStatus, String lotteryCode, String joinType, String message) {

        }

        @Override
        public void onPrivateChat(PrivateChatInfo privateChatInfo) {

        }

        @Override
        public void onPrivateChatSelf(PrivateChatInfo privateChatInfo) {

        }

        @Override
        public void onPracticePublish(PracticeInfo practiceInfo) {

        }

        @Override
        public void onPracticeStop(String username) {

        }

        @Override
        public void onPracticeClose(String username) {

        }

        @Override
        public void onPracticeSubmitResult(PracticeSubmitResultInfo result) {

        }

        @Override
        public void onPracticStatis(PracticeStatisInfo practiceStatisInfo) {

        }

        @Override
        public void onPracticRanking(PracticeRankInfo practiceRankInfo) {

        }

        @Override
        public void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo) {

        }

        @Override
        public void onExeternalQuestionnairePublish(String s, String s1) {

        }

        @Override
        public void onQuestionnaireStop(String s) {

        }

        @Override
        public void onQuestionnaireStatis(QuestionnaireStatisInfo questionnaireStatisInfo) {

        }

        @Override
        public void onPageChange(String oldDocId, String docId, int docWidth, int docHeight, int pageStep, int pageNum) {
            // Page changes are only logged with the document size; no view reacts to them.
            Log.d("SocketRoomHandler", "onPageChange: width:" + docWidth + "  height:" + docHeight);
        }

        @Override
        public void onStatisticsParams(Map<String, String> map) {

        }

        @Override
        public void onBanStream(String businessId) {

        }

        @Override
        public void onUnbanStream() {

        }

        @Override
        public void onException(DWLiveException e) {
        }
    };

    /**
     * 构造方法
     *
     * @param context
     */
    public LiveVideoView(Context context) {
        // Every constructor ends in init, so setup runs once per instance whether the view is
        // built in code or inflated from XML.
        super(context);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public boolean isAudioMode() {
        // Returns false while no mode has been chosen, and true only after the settings panel has
        // selected SOUND.
        return playMode != null && playMode == DWLive.PlayMode.SOUND;
    }

    public void setDwLiveChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * 初始化函数
     */
    public void init(Context context) {
        // Order matters: initViews must run before initPlayer, which uses videoContainer. Overlays
        // are then added as gesture, controls, guide and tips, so tips draw above the others, and
        // resetControls runs last to hide the gesture and control overlays.
        this.context = context;
        initViews();
        initPlayer();
        initGesture();
        initControls();
        initGuide();
        initTips();
        initPlayerNetwork();
        initGestureHelper();
        resetControls();
    }

    private void initViews() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with attachToRoot true, so the layout's texture view and audio wave become the
        // first children and sit beneath every overlay added later.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.layout_live_video_view, this, true);
        videoContainer = (ResizeTextureView) inflatedView.findViewById(R.id.live_video_container);
        audioWaveView = inflatedView.findViewById(R.id.lv_audio_wave);
        setBackgroundColor(Color.parseColor("#000000"));
    }

    private void initPlayer() {
        // The listener reads player, which is assigned on the next line; that happens before the
        // view can be attached and report a texture.
        videoContainer.setSurfaceTextureListener(surfaceTextureListener);
        player = new DWLivePlayer(context);
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);

        // When the DWLive singleton does not exist the player is not registered, and start and
        // stopPlayback skip the SDK calls in the same way.
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.setDWLivePlayer(player);
        }
    }

    private void initGesture() {
        gestureView = new GestureView(getContext());
        addFullView(gestureView);

        gestureView.setOnGestureListener(new GestureView.GestureListener() {
            @Override
            public void onHorizontalDrag(float y, float height) {

            }

            @Override
            public void onBrightnessDrag(float y, float height) {
                // Distance from the touch point to the bottom, as a percentage of the view height.
                // For example, height 800, y 200 and a view 800 high give total 600 and value 75.
                float total = height - y;
                int value = (int) ((100 * ((float) total)) / getHeight());
                if (gestureHelper != null) {
                    gestureHelper.showBrightnessDialog(LiveVideoView.this, brightness);
                    int temp = gestureHelper.updateBrightnessDialog(value);
                    if (context instanceof Activity) {
                        Window window = ((Activity) context).getWindow();
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        // Window brightness takes a 0 to 1 float, so the helper's value is divided
                        // by 255; for example 128 gives about 0.50. All of this runs only when
                        // gestureHelper exists, meaning the context is an Activity.
                        attributes.screenBrightness = (float) temp / 255.0F;
                        window.setAttributes(attributes);
                    }
                    brightness = temp;
                }
            }

            @Override
            public void onVolumeDrag(float y, float height) {
                // Same position-to-percent mapping as brightness. The dialog opens at the previous
                // volume times 100, and the helper's result divided by 100 is applied to both
                // channels; for example, a result of 40 sets 0.4.
                float temp = height - y;
                float originVolume = volume;
                int value = (int) ((100 * temp) / getHeight());
                if (gestureHelper != null) {
                    gestureHelper.showVolumeDialog(LiveVideoView.this, originVolume * 100);
                    float volume = (float) gestureHelper.updateVolumeDialog(value) / 100.0F;
                    LiveVideoView.this.volume = volume;
                    player.setVolume(LiveVideoView.this.volume, LiveVideoView.this.volume);
                }
            }

            @Override
            public void onGestureEnd() {
                if (gestureHelper != null) {
                    gestureHelper.dismissBrightnessDialog();
                    gestureHelper.dismissVolumeDialog();
                }
            }

            @Override
            public void onDoubleTap() {

            }

            @Override
            public void onSingleTap() {
                // A single tap toggles the control overlay between shown and hidden.
                if (liveControlView.getVisibility() != View.VISIBLE) {
                    liveControlView.show();
                } else {
                    liveControlView.hide(PlaybackMode.EndMode.Normal);
                }
            }
        });
    }

    private void initControls() {
        liveControlView = new LiveControlView(getContext());
        addFullView(liveControlView);
        liveControlView.setOnScreenLockClickListener(new LockListener() {
            @Override
            public void onLock() {
                // The lock button flips the current lock state and pushes it to the controls and
                // gestures.
                setScreenLocked(!screenLocked);
            }
        });

        liveControlView.setOnScreenModeClickListener(new ReplayListener() {
            @Override
            public void onReplay() {
                // Toggles between Small and Full using normal, never reversed, landscape.
                PlayerSize size = screenMode == PlayerSize.Small ? PlayerSize.Full : PlayerSize.Small;
                setScreenMode(size, false);
            }
        });

        liveControlView.setOnBackClickListener(new FinishListener() {
            @Override
            public void onFinish() {
                // Back in full screen returns to Small; only in Small is the host's back listener
                // called.
                if (screenMode == PlayerSize.Full) {
                    setScreenMode(PlayerSize.Small, false);
                } else if (screenMode == PlayerSize.Small && backClickListener != null) {
                    backClickListener.onFinish();
                }
            }
        });

        liveControlView.setOnShowShareClickListener(new NextListener() {
            @Override
            public void onNext() {
                // Share and settings buttons are forwarded to host listeners when set, and ignored
                // otherwise.
                if (shareListener != null) {
                    shareListener.onNext();
                }
            }
        });

        liveControlView.setOnShowSettingsClickListener(new HideControlsListener() {
            @Override
            public void onHideControls() {
                if (settingsListener != null) {
                    settingsListener.onHideControls();
                }
            }
        });
    }

    private void initGuide() {
        guideView = new GuideView(getContext());
        addFullView(guideView);
    }

    private void initTips() {
        tipsView = new TipsView(getContext());
        tipsView.setOnTipClickListener(new TipsView.TipsClickListener() {
            @Override
            public void onContinuePlay() {
                // Continuing hides every tip and restarts the stream through start().
                tipsView.hideAll();
                start();
            }

            @Override
            public void onStopPlay() {
                tipsView.hideAll();
                // Stopping ends playback and then finishes the host when the context is an
                // Activity.
                stopPlayback();
                Context context = getContext();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }

            @Override
            public void onReplay() {
                LiveVideoView.this.replay();
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onTimeExpiredError() {
                // Time-expired errors are handed to the host through the DownloadListener's
                // onDownload.
                if (timeExpiredListener != null) {
                    timeExpiredListener.onDownload();
                }
            }
        });
        addFullView(tipsView);
    }

    private void initPlayerNetwork() {
        Context context = getContext();
        playerNetworkUtils = new PlayerNetworkUtils(context);
        // The network listener holds this view only weakly, so the network helper does not keep
        // the view alive after its screen is gone.
        playerNetworkUtils.setVideoPlayer(new WeakControlCallback(this));
        playerNetworkUtils.setCallback(new NetCallback(this));
    }

    /**
     * Maps network events onto view actions and drops each event once the view has been collected.
     */
    private static class WeakControlCallback implements PlayerNetworkUtils.NetworkListener {
        private WeakReference<LiveVideoView> viewRef;

        public WeakControlCallback(LiveVideoView videoView) {
            viewRef = new WeakReference<>(videoView);
        }

        @Override
        public void onReconnected() {
            LiveVideoView videoView = viewRef.get();
            if (videoView != null) {
                // On reconnect, playback stops and the network-change tip appears when the app's
                // getCan4GPlayVideoPref() returns false; otherwise nothing happens.
                if (!App.Companion.getCan4GPlayVideoPref()) {
                    videoView.stopAndShowTips();
                }
            }
        }

        @Override
        public void onPausedByNetwork() {
            LiveVideoView videoView = viewRef.get();
            if (videoView != null) {
                videoView.resumeTips();
            }
        }

        @Override
        public void onNetworkUnavailable() {
            LiveVideoView videoView = viewRef.get();
            if (videoView != null) {
                // Loss of the network calls only the empty placeholder.
                videoView.placeholder();
            }
        }
    }

    /**
     * Inner class that reaches this view's netConnectedListener through the outer instance and
     * forwards restore and loss events when a listener is set.
     */
    private class NetCallback implements PlayerNetworkUtils.NetworkCallback {
        public NetCallback(LiveVideoView videoView) {

        }

        @Override
        public void onNetworkRestored(boolean active) {
            if (netConnectedListener != null) {
                netConnectedListener.onNetStateChanged(active);
            }
        }

        @Override
        public void onNetworkLost() {
            if (netConnectedListener != null) {
                netConnectedListener.onNetError();
            }
        }
    }

    /**
     * 占位，用于网络回调接口
     */
    private void placeholder() {
    }

    private void stopAndShowTips() {
        // Returns early while an error tip is on screen, so a network tip never replaces it.
        // Otherwise playback stops, the gesture overlay is hidden and the network-change tip is
        // shown.
        boolean isEnd = tipsView.isErrorShow();
        if (isEnd) {
            return;
        }
        stopPlayback();
        gestureView.hide(PlaybackMode.EndMode.Normal);
        if (tipsView != null) {
            tipsView.showNetChangeTip();
        }
    }

    private void resumeTips() {
        // Leaves the screen untouched while an error tip is shown, and otherwise hides the
        // network-change tip.
        boolean isEnd = tipsView.isErrorShow();
        if (isEnd) {
            return;
        }
        if (tipsView != null) {
            tipsView.hideNetChangeTip();
        }
    }

    /**
     * 网络变化监听
     *
     * @param netConnectedListener
     */
    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }

    public void setOnBackClickListener(final FinishListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setOnShowShareClickListener(final NextListener onShowShareClickListener) {
        this.shareListener = onShowShareClickListener;
    }

    public void setOnShowSettingsClickListener(final HideControlsListener onShowSettingsClickListener) {
        this.settingsListener = onShowSettingsClickListener;
    }

    private void initGestureHelper() {
        Context context = getContext();
        // The helper needs an Activity; with any other context it stays null and brightness and
        // volume drags do nothing.
        if (context instanceof Activity) {
            gestureHelper = new GestureHelper((Activity) context);
        }
    }

    private void resetControls() {
        if (gestureView != null) {
            // Both overlays start hidden; a single tap or start() shows them again.
            gestureView.hide(PlaybackMode.EndMode.Normal);
        }
        if (liveControlView != null) {
            liveControlView.hide(PlaybackMode.EndMode.Normal);
        }
    }

    public void setScreenLocked(boolean screenLocked) {
        // The lock state is copied to both overlays so they can react to it.
        this.screenLocked = screenLocked;
        if (liveControlView != null) {
            liveControlView.setScreenLockStatus(this.screenLocked);
        }
        if (gestureView != null) {
            gestureView.setScreenLockStatus(this.screenLocked);
        }
    }

    public void setScreenMode(PlayerSize screenMode, boolean landscapeReversed) {
        PlayerSize targetMode;
        // While locked, the target is forced to Full whatever mode is requested.
        if (screenLocked) {
            targetMode = PlayerSize.Full;
        } else {
            targetMode = screenMode;
        }

        // The target is stored only when the requested mode differs from the current one. For
        // example, when locked with current Full and a Small request, Full is stored again.
        if (screenMode != this.screenMode) {
            this.screenMode = targetMode;
        }

        // Controls and guide always receive the target, even when the stored mode is unchanged.
        if (liveControlView != null) {
            liveControlView.setScreenModeStatus(targetMode);
        }

        if (guideView != null) {
            guideView.setScreenMode(targetMode);
        }

        // Orientation is requested only when the context is an Activity: Full means landscape,
        // reversed when asked, and Small means portrait.
        Context context = getContext();
        if (context instanceof Activity) {
            if (targetMode == PlayerSize.Full) {
                if (landscapeReversed) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (targetMode == PlayerSize.Small) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            //修改音频封面
            if (audioWaveView.getVisibility() == View.VISIBLE) {
                // A visible audio cover is laid out again so it fits the new size.
                audioWaveView.requestLayout();
            }
        }
    }

    public void replay() {
        if (tipsView != null) {
            // Clears tips and resets controls and gestures before restarting, so the loading tip
            // is the only one showing while the stream reconnects.
            tipsView.hideAll();
        }

        if (liveControlView != null) {
            liveControlView.reset();
        }

        if (gestureView != null) {
            gestureView.reset();
        }

        if (player != null) {
            if (tipsView != null) {
                tipsView.showLoading();
            }
            start();
        }
    }

    /**
     * 弹出设置界面
     */
    public void showSettings(Activity activity) {
        // The panel is created lazily with the given activity and then reused, so later calls only
        // refresh the source and slide it in again.
        if (showSettingsView == null) {
            showSettingsView = new ShowSettingsView(activity);
            showSettingsView.setPlaySource(playSource);
            showSettingsView.setOnSettingsClickListener(new ShowSettingsView.SettingsClickListener() {
                @Override
                public void onTouchOutside() {
                    slideOutSettings();
                }

                @Override
                public void onSourceSelected(int videoSourceInt) {
                    // A source change goes straight to the SDK, then the panel is unlocked so it
                    // accepts further choices.
                    DWLive.getInstance().changePlaySource(videoSourceInt);
                    showSettingsView.setLock(false);
                }

                @Override
                public void onAudioModeChanged(DWLive.PlayMode mode) {
                    // The chosen mode is stored and applied at once only when a surface exists;
                    // otherwise the next start() applies it.
                    playMode = mode;
                    if (surface != null && playMode != null) {
                        updatePlayMode();
                    }
                    showSettingsView.setLock(false);
                }
            });
            // Added as the last child, so the panel draws above every other overlay.
            addFullView(showSettingsView);
            slideInSettings();
        } else {
            // A panel still holding source 0, for example one built before onInitFinished ran, is
            // refreshed from the latest playSource.
            if (showSettingsView.getPlaySource() == 0) {
                showSettingsView.setPlaySource(playSource);
            }
            slideInSettings();
        }
    }

    private void slideInSettings() {
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in_2);
        slideIn.setFillAfter(false);
        slideIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The panel is made visible and any running animation is cleared before the slide-in
        // starts. With fill-after off, the panel returns to its layout position when the animation
        // ends.
        showSettingsView.setVisibility(VISIBLE);
        showSettingsView.requestLayout();
        showSettingsView.clearAnimation();
        showSettingsView.startAnimation(slideIn);
    }

    private void slideOutSettings() {
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out_2);
        slideOut.setFillAfter(false);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel is hidden only when the slide-out ends, so it stays visible while it
                // moves off screen.
                showSettingsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showSettingsView.startAnimation(slideOut);
    }

    public PlayerSize getScreenMode() {
        return screenMode;
    }

    private void addFullView(View view) {
        // Every overlay fills this view, so later additions cover earlier ones completely.
        LayoutParams fullLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, fullLp);
    }

    public void setOnTimeExpiredErrorListener(DownloadListener timeExpiredListener) {
        this.timeExpiredListener = timeExpiredListener;
    }

    public void setInitFinishListener(InitFinishListener initFinishListener) {
        this.initFinishListener = initFinishListener;
    }

    public void setStreamStartListener(StreamStartListener streamStartListener) {
        this.streamStartListener = streamStartListener;
    }

    /**
     * Synchronized so concurrent starts do not interleave. Each call registers liveListener with
     * the engine's context before starting, which makes a restart after stop pick the listener up
     * again.
     */
    public synchronized void start() {
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.setDWLivePlayParams(liveListener, DWLiveEngine.getInstance().getContext());
            dwLive.start(null);
            dwLive.getPracticeStatis("");
            // Reapplies the chosen audio or video mode after restarting when both a mode and a
            // surface exist.
            if (playMode != null && surface != null) {
                updatePlayMode();
            }
        }
        if (gestureView != null) {
            gestureView.show();
        }
    }

    private void updatePlayMode() {
        // SOUND shows the wave cover and loads its animation only once, since audioImage is cached
        // after the first load; any other mode hides the cover.
        DWLive.getInstance().changePlayMode(surface, playMode);
        if (playMode == DWLive.PlayMode.SOUND) {
            audioWaveView.setVisibility(VISIBLE);
            if (audioImage == null) {
                audioImage = (ImageView) audioWaveView.findViewById(R.id.audioView);
                ImageLoader.with(getContext()).asGif().load(R.mipmap.audio_mave).into(audioImage);
            }
        } else {
            audioWaveView.setVisibility(GONE);
        }
    }

    public boolean isPlaying() {
        // False when there is no player as well as when it is not playing.
        return player != null && player.isPlaying();
    }

    private void stopPlayback() {
        // The player is paused only when it is playing, and then the SDK is stopped; nothing
        // happens when there is no DWLive instance.
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
            dwLive.stop();
        }
    }

    public void onResume() {
        // Only VIDEO mode is handled, so with no mode or SOUND the network monitor is not
        // registered here.
        if (playMode != null && playMode == DWLive.PlayMode.VIDEO) {
            // While locked, the stored mode is matched to the current orientation: portrait gives
            // Small and landscape gives Full.
            if (screenLocked) {
                Configuration cfgScreen = getResources().getConfiguration();
                if (cfgScreen.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setScreenMode(PlayerSize.Small, false);
                } else if (cfgScreen.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setScreenMode(PlayerSize.Full, false);
                }
            }

            if (playerNetworkUtils != null) {
                playerNetworkUtils.register();
            }
        }
    }

    public void onPause() {
        // Network monitoring is unregistered before playback stops, so no network tip appears
        // after the host is paused.
        if (playerNetworkUtils != null) {
            playerNetworkUtils.unregister();
        }
        stopPlayback();
    }

    public void onDestroy() {
        // The player is paused, stopped and released, and then the SDK is destroyed; this view
        // cannot play again afterwards.
        if (player != null) {
            player.pause();
            player.stop();
            player.release();
        }

        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.onDestroy();
        }
    }

    /**
     * Called when the SDK reports the PLAYING status.
     */
    public interface StreamStartListener {
        void onStreamStarted();
    }

    /**
     * Receives network loss and restore events through NetCallback.
     */
    public interface NetConnectedListener {
        void onNetError();

        void onNetStateChanged(boolean connected);
    }

    /**
     * Receives the room info once the SDK has finished initialising.
     */
    public interface InitFinishListener {
        void onInitFinished2(RoomInfo info);
    }

    /**
     * Called on the UI thread after the player is prepared.
     */
    public interface ReadyListener {
        void onReady(LiveVideoView videoView);
    }
}
