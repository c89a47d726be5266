/*
 * Wraps one AliPlayer and reports playback to a PlayerListener: media info, buffered and current
 * position, state, and resets. Sources are prepared on a background thread with autoplay on, and
 * SDK events arrive through static nested listeners that hold this object weakly; prepared and
 * error events are posted to the UI thread. The fields mirror what the player last reported, and
 * the seeking flag holds back position updates between a seek and its completion. start, pause and
 * seekTo report Playing or NotPlaying to the callback themselves. After release nulls the player,
 * most calls return early.
 */
package com.lantavel.mfstudy.ui.widget.player;

import android.content.Context;
import android.view.SurfaceHolder;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.service.PlayerListener;
import com.lantavel.mfstudy.ui.widget.player.clickdialog.SpeedOption;
import com.lantavel.mfstudy.ui.widget.player.listener.SubtitleListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayer {

    private AliPlayer player;
    private Context context;
    private UrlSource urlSource;
    private PlayerListener playerCallback;
    private SubtitleListener playEndListener;

    private MediaInfo mediaInfo;
    /**
     * Filled by markPrepared when loading ends and emptied entry by entry in stopAndRemove.
     */
    private Map<MediaInfo, Boolean> mediaFlags = new HashMap<>();

    private VidAuth vidAuth;
    /**
     * Last state from the player's state listener, 0 until the first report.
     */
    private int playState = 0;
    /**
     * True from seekTo until the seek completes, playback completes or the player is reset; it
     * suppresses position callbacks.
     */
    private boolean seeking = false;

    /**
     * In ms, cached when the source is prepared.
     */
    private long duration;
    private long bufferedPosition = 0;
    private long currentPosition = 0;
    /**
     * Last rate chosen through setSpeed, 1 by default.
     */
    private float speed = 1;

    private IPlayer.OnInfoListener infoListener = null;
    private IPlayer.OnPreparedListener preparedListener = null;
    private IPlayer.OnErrorListener errorListener = null;
    private IPlayer.OnCompletionListener completionListener = null;
    private IPlayer.OnSeekCompleteListener seekCompleteListener = null;

    public VideoPlayer(Context context, PlayerListener callback) {
        this.context = context;
        playerCallback = callback;
        init();
    }

    private void init() {
        createPlayer();
    }

    private void createPlayer() {
        player = AliPlayerFactory.createAliPlayer(context.getApplicationContext());
        player.enableLog(false);
        player.setOnPreparedListener(new VideoPreparedListener(this));
        player.setOnErrorListener(new VideoErrorListener(this));
        player.setOnLoadingStatusListener(new VideoLoadingListener(this));
        player.setOnStateChangedListener(new VideoStateListener(this));
        player.setOnCompletionListener(new VideoCompletionListener(this));
        player.setOnInfoListener(new VideoInfoListener(this));
        player.setOnSeekCompleteListener(new SeekCompleteListener(this));
    }

    /**
     * 播放器加载完成
     */
    private void markPrepared() {
        // Reached from the loading-end callback, not the prepared one; the key is whatever
        // handlePrepared last stored.
        mediaFlags.put(mediaInfo, true);
    }

    /**
     * Runs on the UI thread through VideoPreparedListener; with no media info, neither the
     * callback nor preparedListener hears about it.
     */
    private void handlePrepared() {
        // 准备完成触发
        if (player == null) {
            return;
        }
        mediaInfo = player.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }
        duration =  player.getDuration();
        // The long is cast to int for MediaInfo, which stays exact only up to Integer.MAX_VALUE
        // ms, about 24.8 days.
        mediaInfo.setDuration((int) duration);
        playerCallback.onMediaInfoChanged(mediaInfo);

        if (preparedListener != null) {
            preparedListener.onPrepared();
        }
    }

    private void handleError(ErrorInfo errorInfo) {
        if (errorListener != null) {
            errorListener.onError(errorInfo);
        }
    }

    /**
     * Every state is stored, but only 5 and 3 are reported onward; NotPlaying comes from pause and
     * stopAndRemove, not from here.
     */
    private void handleStateChanged(int state) {
        playState = state;
        if (state == 5) { // 已停止
            if (playEndListener != null) {
                playEndListener.onSubtitle();
            }
        } else if (state == 3) { // 播放中
            if (playerCallback != null) {
                playerCallback.onStateChanged(PlayerState.Playing);
            }
        }
    }

    private void handleLoadingBegin() {
        // 缓冲开始。
    }

    private void handleLoadingProgress(int percent) {
        // 缓冲进度。
    }

    /**
     * Clearing seeking here lets position updates flow again if the stream ends before a seek
     * completes.
     */
    private void handleCompletion() {
        seeking = false;
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    private void handleInfo(InfoBean infoBean) {
        // 对播放器信息的通知
        if (infoBean.getCode() == InfoCode.BufferedPosition) {
            // Buffered position goes to the callback on every report, with no seeking or state
            // check.
            bufferedPosition = infoBean.getExtraValue();
            playerCallback.onBufferChanged((int) bufferedPosition);
        } else if (infoBean.getCode() == InfoCode.CurrentPosition) {
            // The position is always stored, but reported only while playing and not seeking; e.g.
            // after seekTo(60000), a report of 12000 updates getCurrentPosition but is held back
            // until the seek completes.
            currentPosition = infoBean.getExtraValue();
            if (playerCallback != null && !seeking && playState == 3) {
                playerCallback.onPositionChanged((int)currentPosition);
            }
        } else if (infoBean.getCode() == InfoCode.AutoPlayStart) {
            if (playerCallback != null) {
                playerCallback.onStateChanged(PlayerState.Playing);
            }
        } else {
            // Only codes other than buffered position, current position and autoplay start reach
            // infoListener.
            if (infoListener != null) {
                infoListener.onInfo(infoBean);
            }
        }
    }

    private void handleSeekComplete() {
        seeking = false;
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete();
        }
    }

    public void setCompletionListener(IPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(IPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPreparedListener(IPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setSeekCompleteListener(IPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    /**
     * Told when the player reaches the stopped state.
     */
    public void setPlayEndListener(SubtitleListener playEndListener) {
        this.playEndListener = playEndListener;
    }

    /**
     * Handed straight to the player, which tells it when the first frame is drawn.
     */
    public void setRenderingStartListener(IPlayer.OnRenderingStartListener renderingStartListener) {
        if (player != null) {
            player.setOnRenderingStartListener(renderingStartListener);
        }
    }

    /**
     * The surface video is drawn into; null detaches it. Audio-only use never sets one.
     */
    public void setDisplay(SurfaceHolder holder) {
        if (player == null) {
            return;
        }
        player.setDisplay(holder);
        player.redraw();
    }

    /**
     * In ms, 0 until prepared.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * In ms, as last reported by the player.
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * seeking is set before the seek so that position reports for the old spot are held back.
     */
    public void seekTo(int progress) {
        if (player == null) {
            return;
        }
        seeking = true;
        doSeek(progress);
    }

    private void doSeek(int progress) {
        player.seekTo(progress);
        // start() is called right after every seek, so a paused player resumes at the new position
        // and Playing is reported.
        player.start();
        if (playerCallback != null) {
            playerCallback.onStateChanged(PlayerState.Playing);
        }
    }

    /**
     * Because of this null check, onPause reports nothing after release, while a direct pause()
     * reports NotPlaying first.
     */
    private void pauseIfPlaying() {
        if (player == null) {
            return;
        }
        pause();
    }

    private void startIfPaused() {
        if (player == null) {
            return;
        }
        start();
    }

    /**
     * The old source is cleared and the player reset (which reports onReset and NotPlaying) before
     * the new auth is stored and prepared.
     */
    public void setVidAuth(final VidAuth vidAuth) {
        if (player == null) {
            return;
        }
        clearSource();
        resetPlayer();
        this.vidAuth = vidAuth;
        // Its play auth string is copied into the shared PlayerConfig.playAuth.
        PlayerConfig.playAuth = this.vidAuth.getPlayAuth();
        prepareSource(vidAuth);
    }

    /**
     * Like setVidAuth, for a URL or a local file; playAuth is left as it is.
     */
    public void setLocalSource(final UrlSource urlSource) {
        if (player == null) {
            return;
        }
        clearSource();
        resetPlayer();
        this.urlSource = urlSource;
        // The background task uses the player captured at call time, not the field.
        final AliPlayer aliPlayer = player;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Autoplay is set before the data source, so playback starts by itself once
                // prepare succeeds.
                aliPlayer.setAutoPlay(true);
                aliPlayer.setDataSource(urlSource);
                aliPlayer.prepare();
            }
        });
    }

    private void prepareSource(final VidAuth vidAuth) {
        final AliPlayer aliPlayer = player;
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                aliPlayer.setAutoPlay(true);
                aliPlayer.setDataSource(vidAuth);
                aliPlayer.prepare();
            }
        });
    }

    /**
     * Each listed option maps to its rate, e.g. OneHalf gives 1.5f; any option not listed keeps
     * the previous speed, which is applied again.
     */
    public void setSpeed(SpeedOption speedOption) {
        if (speedOption == SpeedOption.One) {
            speed = 1;
        } else if (speedOption == SpeedOption.OneQuartern) {
            speed = 1.25f;
        } else if (speedOption == SpeedOption.OneHalf) {
            speed = 1.5f;
        } else if (speedOption == SpeedOption.Twice) {
            speed = 2.0f;
        }

        player.setSpeed(speed);
    }

    private void clearSource() {
        urlSource = null;
        vidAuth = null;
    }

    /**
     * The position mirrors are cleared and the callback told onReset before the player reset;
     * stopAndRemove then reports NotPlaying and drops the media flag.
     */
    private void resetPlayer() {
        seeking = false;
        currentPosition = 0;
        bufferedPosition = 0;

        if (playerCallback != null) {
            playerCallback.onReset();
        }
        player.reset();
        stopAndRemove();
    }

    /**
     * Playing is reported before the player and state checks, so the callback hears it even when
     * nothing starts, e.g. while the source is still preparing.
     */
    public void start() {
        if (playerCallback != null) {
            playerCallback.onStateChanged(PlayerState.Playing);
        }
        if (player == null) {
            return;
        }
        // Only resumes from paused or prepared; other states ignore the call.
        if (playState == AliPlayer.paused || playState == AliPlayer.prepared) {
            player.start();
        }
    }

    public void onResume() {
        startIfPaused();
    }

    /**
     * Stops and frees the player; afterwards every call does nothing.
     */
    public void release() {
        // A second call returns at once; the first reports NotPlaying through stopAndRemove before
        // the native player is freed.
        if (player == null) {
            return;
        }
        stopAndRemove();
        player.release();
        player = null;
    }

    public void onPause() {
        pauseIfPlaying();
    }

    /**
     * Like start, NotPlaying is reported before any check; only started or prepared players are
     * actually paused.
     */
    public void pause() {
        if (playerCallback != null) {
            playerCallback.onStateChanged(PlayerState.NotPlaying);
        }
        if (player == null) {
            return;
        }
        if (playState == AliPlayer.started || playState == AliPlayer.prepared) {
            player.pause();
        }
    }

    private void stopAndRemove() {
        // Read before stop(), and that same object is the key removed; with no player the key is
        // null and remove(null) drops a null-keyed entry if one exists.
        MediaInfo currentMediaInfo = null;
        if (player != null && mediaFlags != null) {
            currentMediaInfo = player.getMediaInfo();
        }

        if (player != null) {
            player.stop();
        }

        if (playerCallback != null) {
            playerCallback.onStateChanged(PlayerState.NotPlaying);
        }

        if (mediaFlags != null) {
            mediaFlags.remove(currentMediaInfo);
        }
    }

    /**
     * Each nested listener class resolves its weak reference per event and drops the event once
     * the VideoPlayer has been collected.
     */
    private static class VideoInfoListener implements IPlayer.OnInfoListener {

        private WeakReference<VideoPlayer> owner;

        public VideoInfoListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onInfo(InfoBean infoBean) {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.handleInfo(infoBean);
            }

            // 获取当前缓存下载状态
            if (infoBean.getCode() == InfoCode.CacheSuccess) {
            } else if (infoBean.getCode() == InfoCode.CacheError) {
            }
        }
    }

    private static class VideoCompletionListener implements IPlayer.OnCompletionListener {

        private WeakReference<VideoPlayer> owner;

        public VideoCompletionListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onCompletion() {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.handleCompletion();
            }
        }
    }

    /**
     * Begin and progress reach empty handlers; only loading end has an effect, through
     * markPrepared.
     */
    private static class VideoLoadingListener implements IPlayer.OnLoadingStatusListener {

        private WeakReference<VideoPlayer> owner;

        public VideoLoadingListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onLoadingBegin() {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.handleLoadingBegin();
            }
        }

        @Override
        public void onLoadingProgress(int percent, float kbps) {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.handleLoadingProgress(percent);
            }
        }

        @Override
        public void onLoadingEnd() {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.markPrepared();
            }
        }
    }

    private static class VideoStateListener implements IPlayer.OnStateChangedListener {

        private WeakReference<VideoPlayer> owner;

        public VideoStateListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onStateChanged(int state) {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.handleStateChanged(state);
            }
        }
    }

    /**
     * The weak reference is resolved inside the runnable, so a VideoPlayer collected before the UI
     * thread runs it is skipped.
     */
    private static class VideoErrorListener implements IPlayer.OnErrorListener {

        private WeakReference<VideoPlayer> owner;

        public VideoErrorListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onError(final ErrorInfo errorInfo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayer videoPlayer = owner.get();
                    if (videoPlayer != null) {
                        videoPlayer.handleError(errorInfo);
                    }
                }
            });
            // 播放错误时触发
        }
    }

    /**
     * Posted to the UI thread so that the callback and preparedListener run there.
     */
    public static class VideoPreparedListener implements IPlayer.OnPreparedListener {

        private WeakReference<VideoPlayer> owner;

        public VideoPreparedListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onPrepared() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayer videoPlayer = owner.get();
                    if (videoPlayer != null) {
                        videoPlayer.handlePrepared();
                    }
                }
            });
        }
    }

    /**
     * Runs on whatever thread the player calls it from, not posted to the UI thread as prepared
     * and error events are.
     */
    private static class SeekCompleteListener implements IPlayer.OnSeekCompleteListener {

        private WeakReference<VideoPlayer> owner;

        public SeekCompleteListener(VideoPlayer videoPlayer) {
            owner = new WeakReference<>(videoPlayer);
        }

        @Override
        public void onSeekComplete() {
            VideoPlayer videoPlayer = owner.get();
            if (videoPlayer != null) {
                videoPlayer.handleSeekComplete();
            }
        }
    }
}
