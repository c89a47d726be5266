/*
 * Wraps one AliPlayer that draws into a SurfaceView, loads a VOD auth or URL source, and passes
 * player events on to optional listeners. The constructor creates the player and registers static
 * nested listeners. Each listener holds the controller only through a WeakReference and calls one
 * private handle method; prepared and error events are first posted to the UI thread. playState
 * mirrors the last state the player reported and gates start and pause, and foreground makes any
 * start reported while hidden be paused at once. Call setSurfaceView before a source finishes
 * preparing, and release when done; after release most public calls return early because player is
 * null.
 */
package com.lantavel.mfstudy.ui.widget.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.ui.widget.player.listener.PlayStateListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PlayerController {

    private Context context;
    /**
     * Made visible by handlePrepared once media info is available.
     */
    private SurfaceView surfaceView;
    /**
     * Kept so resetPlayer can bind the same surface again after each reset.
     */
    private SurfaceHolder surfaceHolder;

    private AliPlayer player;

    private UrlSource urlSource;
    private VidAuth vidAuth;

    /**
     * Marks media whose loading has ended; stopAndRemove drops the entry for the media being
     * stopped.
     */
    private Map<MediaInfo, Boolean> mediaFlags = new HashMap<>();
    private MediaInfo mediaInfo;

    /**
     * Last state from OnStateChangedListener, 0 until the first report; compared against the
     * AliPlayer state constants.
     */
    private int playState = 0;

    /**
     * False while the screen is hidden: playback the player starts by itself, such as autoplay
     * after prepare, is paused again at once.
     */
    private boolean foreground = true;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the controller, so
     * its messages run there.
     */
    private ViewHandler handler = new ViewHandler(this);

    /**
     * Gets onPrepare when buffering begins and onProgress while it runs; onError2 comes when
     * buffering ends or reaches 100, on an error, and on every reset.
     */
    private PlayStateListener loadingListener;
    private IPlayer.OnErrorListener errorListener = null;
    private IPlayer.OnCompletionListener completionListener = null;
    private IPlayer.OnRenderingStartListener renderingStartListener = null;

    public PlayerController(Context context) {
        this.context = context;
        init();
    }

    /**
     * The listener is told first, then the player is reset and the stored holder is bound again so
     * the next source draws into the same surface; stopAndRemove then stops playback and drops the
     * media flag.
     */
    private void resetPlayer() {
        if (loadingListener != null) {
            loadingListener.onError2();
        }
        player.reset();
        player.setDisplay(surfaceHolder);
        stopAndRemove();
    }

    /**
     * The callback keeps the player's display in step with the surface's life: it attaches and
     * redraws on create, redraws on resize, and detaches on destroy. handlePrepared calls
     * surfaceView.setVisibility, so this must be set before any source finishes preparing.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (player != null) {
                    player.setDisplay(surfaceHolder);
                    player.redraw();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (player != null) {
                    player.redraw();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        // A callback added to an existing surface is not told that the surface was created, so the
        // holder is also attached now.
        player.setDisplay(surfaceHolder);
    }

    /**
     * Logging is turned off, and every SDK callback goes through a listener that holds this
     * controller weakly.
     */
    private void init() {
        player = AliPlayerFactory.createAliPlayer(context.getApplicationContext());
        player.enableLog(false);
        player.setOnPreparedListener(new ViewPreparedListener(this));
        player.setOnErrorListener(new ViewErrorListener(this));
        player.setOnStateChangedListener(new ViewStateListener(this));
        player.setOnLoadingStatusListener(new ViewLoadingListener(this));
        player.setOnCompletionListener(new ViewCompletionListener(this));
        player.setOnInfoListener(new ViewInfoListener(this));
        player.setOnTrackChangedListener(new TrackChangeListener(this));
        player.setOnRenderingStartListener(new ViewRenderingListener(this));
    }

    /**
     * Order matters: the old source is cleared and the player reset (stopping current playback)
     * before the new source is stored and prepared.
     */
    public void setVidAuth(final VidAuth vidAuth) {
        if (player == null) {
            return;
        }
        clearSource();
        resetPlayer();
        this.vidAuth = vidAuth;
        prepareSource(vidAuth);
    }

    /**
     * The data source is set on the calling thread, and only prepare() runs in the background.
     */
    private void prepareSource(final VidAuth vidAuth) {
        player.setDataSource(vidAuth);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The field is read when the task runs, so a release() in between, which nulls
                // player, leaves nothing to prepare.
                AliPlayer current = player;
                if (current != null) {
                    current.prepare();
                }
            }
        });
    }

    /**
     * Like setVidAuth, for a URL or local file source.
     */
    public void setUrlSource(final UrlSource urlSource) {
        if (player == null) {
            return;
        }
        clearSource();
        resetPlayer();
        this.urlSource = urlSource;
        player.setDataSource(urlSource);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                AliPlayer current = player;
                if (current != null) {
                    current.prepare();
                }
            }
        });
    }

    private void clearSource() {
        vidAuth = null;
        urlSource = null;
    }

    public void start() {
        startIfPlayable();
    }

    public void pause() {
        pauseIfPlayable();
    }

    private void startIfPlayable() {
        if (player == null) {
            return;
        }
        startPlayer();
    }

    private void pauseIfPlayable() {
        if (player == null) {
            return;
        }
        pausePlayer();
    }

    /**
     * Playback is stopped while the player still exists, then the native player is freed. The
     * surface callbacks stay registered, but each checks player for null, so they do nothing
     * afterwards.
     */
    public void release() {
        stopAndRemove();
        if (player != null) {
            player.release();
            player = null;
        }
        surfaceView = null;
        mediaInfo = null;
        if (mediaFlags != null) {
            mediaFlags.clear();
        }
    }

    /**
     * Based on the last state the player reported, not a fresh query, so it lags until the next
     * state change arrives.
     */
    public boolean isPlaying() {
        return playState == AliPlayer.started;
    }

    public void startPlayer() {
        if (player == null) {
            return;
        }
        // Only a paused or prepared player is started; idle, preparing or already started states
        // are ignored, e.g. a prepared source with autoplay off starts here.
        if (playState == AliPlayer.paused || playState == AliPlayer.prepared) {
            player.start();
        }
    }

    public void pausePlayer() {
        if (player == null) {
            return;
        }
        // Prepared is included so that a source which has finished preparing can be held before it
        // begins playing.
        if (playState == AliPlayer.started || playState == AliPlayer.prepared) {
            player.pause();
        }
    }

    /**
     * The media info is read before stop(), and that same object is the key removed; with no
     * player the key is null, and HashMap removes a null-keyed entry if one exists.
     */
    private void stopAndRemove() {
        MediaInfo currentMediaInfo = null;
        if (player != null && mediaFlags != null) {
            currentMediaInfo = player.getMediaInfo();
        }

        if (player != null) {
            player.stop();
        }

        if (mediaFlags != null) {
            mediaFlags.remove(currentMediaInfo);
        }
    }

    /**
     * Forwarded to the player as is; with autoplay on, handleStateChanged still pauses playback
     * that starts while foreground is false.
     */
    public void setAutoPlay(boolean isAutoPlay) {
        if (player != null) {
            player.setAutoPlay(isAutoPlay);
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    /**
     * Only stores the flag; it neither pauses nor resumes by itself, and takes effect the next
     * time the player reports the started state.
     */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setLoop(boolean isLoop) {
        if (player != null) {
            player.setLoop(isLoop);
        }
    }

    /**
     * Runs on the UI thread through ViewPreparedListener. If the player has no media info, the
     * surface is left as it was.
     */
    private void handlePrepared() {
        if (player == null) {
            return;
        }
        mediaInfo = player.getMediaInfo();
        if (mediaInfo == null) {
            return;
        }
        // getDuration returns a long in ms; the cast to int stays exact only up to
        // Integer.MAX_VALUE ms, about 24.8 days.
        mediaInfo.setDuration((int) player.getDuration());
        surfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the UI thread; the loading listener is told before the error listener so that it
     * hears first.
     */
    private void handleError(ErrorInfo errorInfo) {
        if (loadingListener != null) {
            loadingListener.onError2();
        }
        if (errorListener != null) {
            errorListener.onError(errorInfo);
        }
    }

    /**
     * The state is stored before pausing so that pausePlayer sees started and really calls pause.
     */
    private void handleStateChanged(int state) {
        playState = state;
        // Example: autoplay starts the stream while foreground is false, so playState becomes
        // started and pausePlayer pauses it at once.
        if (state == AliPlayer.started && !foreground) {
            pausePlayer();
        }
    }

    private void handleLoadingBegin() {
        if (loadingListener != null) {
            loadingListener.onPrepare();
        }
    }

    /**
     * Example: 40 gives onProgress(40) only, while 100 gives onProgress(100) followed by onError2,
     * the same signal as loading end.
     */
    private void handleLoadingProgress(int percent) {
        if (loadingListener != null) {
            loadingListener.onProgress(percent);
            if (percent == 100) {
                loadingListener.onError2();
            }
        }
    }

    private void handleLoadingEnd() {
        if (loadingListener != null) {
            loadingListener.onError2();
        }
        // The key is whatever handlePrepared last stored in mediaInfo.
        mediaFlags.put(mediaInfo, true);
        // Message 1 asks ViewHandler to pause, which it does only if it was armed earlier by
        // message 0.
        handler.sendEmptyMessage(1);
    }

    private void handleCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    private void handleInfo(InfoBean infoBean) {
        // 对播放器信息的通知
        if (infoBean.getCode() == InfoCode.AutoPlayStart) {
        } else if (infoBean.getCode() == InfoCode.BufferedPosition ||
                infoBean.getCode() == InfoCode.CurrentPosition) {
        }
    }

    /**
     * Playback is resumed after a successful VOD stream switch, but startPlayer's state check
     * means this acts only from paused or prepared.
     */
    private void handleTrackChanged(TrackInfo trackInfo) {
        //播放Track信息已选择，流切换成功的回调。
        if (trackInfo.getType() == TrackInfo.Type.TYPE_VOD) {
            startPlayer();
        }
    }

    /**
     * A failed switch stops playback and drops the media flag; the error is not passed to
     * errorListener.
     */
    private void handleTrackFailed(TrackInfo trackInfo, ErrorInfo errorInfo) {
        //播放Track信息已选择，流切换失败的回调。
        stopAndRemove();
    }

    private void handleRenderingStart() {
        if (renderingStartListener != null) {
            renderingStartListener.onRenderingStart();
        }
    }

    /**
     * The listener setters only store a reference, and each event handler checks for null, so any
     * listener may be replaced or cleared at any time.
     */
    public void setOnErrorListener(IPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnPlayStateListener(PlayStateListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener renderingStartListener) {
        this.renderingStartListener = renderingStartListener;
    }

    /**
     * Each nested listener class resolves its WeakReference per event and drops the event once the
     * controller has been collected.
     */
    private static class ViewRenderingListener implements IPlayer.OnRenderingStartListener {

        private WeakReference<PlayerController> owner;

        public ViewRenderingListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onRenderingStart() {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleRenderingStart();
            }
        }
    }

    private static class TrackChangeListener implements IPlayer.OnTrackChangedListener {

        private WeakReference<PlayerController> owner;

        public TrackChangeListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onChangedSuccess(TrackInfo trackInfo) {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleTrackChanged(trackInfo);
            }
        }

        @Override
        public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleTrackFailed(trackInfo, errorInfo);
            }
        }
    }

    private static class ViewInfoListener implements IPlayer.OnInfoListener {

        private WeakReference<PlayerController> owner;

        public ViewInfoListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onInfo(InfoBean infoBean) {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleInfo(infoBean);
            }
            // 获取当前缓存下载状态
            if (infoBean.getCode() == InfoCode.CacheSuccess) {
            } else if (infoBean.getCode() == InfoCode.CacheError) {
            }
        }
    }

    private static class ViewCompletionListener implements IPlayer.OnCompletionListener {

        private WeakReference<PlayerController> owner;

        public ViewCompletionListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onCompletion() {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleCompletion();
            }
        }
    }

    private static class ViewLoadingListener implements IPlayer.OnLoadingStatusListener {

        private WeakReference<PlayerController> owner;

        public ViewLoadingListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onLoadingBegin() {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleLoadingBegin();
            }
        }

        @Override
        public void onLoadingProgress(int percent, float kbps) {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleLoadingProgress(percent);
            }
        }

        @Override
        public void onLoadingEnd() {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleLoadingEnd();
            }
        }
    }

    private static class ViewStateListener implements IPlayer.OnStateChangedListener {

        private WeakReference<PlayerController> owner;

        public ViewStateListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onStateChanged(int state) {
            PlayerController playerController = owner.get();
            if (playerController != null) {
                playerController.handleStateChanged(state);
            }
        }
    }
    /**
     * The weak reference is resolved inside the posted runnable, so a controller collected before
     * the UI thread runs it is skipped.
     */
    private static class ViewErrorListener implements IPlayer.OnErrorListener {

        private WeakReference<PlayerController> owner;

        public ViewErrorListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onError(final ErrorInfo errorInfo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerController playerController = owner.get();
                    if (playerController != null) {
                        playerController.handleError(errorInfo);
                    }
                }
            });
            // 播放错误时触发
        }
    }
    /**
     * Posts to the UI thread because handlePrepared changes the visibility of surfaceView.
     */
    public static class ViewPreparedListener implements IPlayer.OnPreparedListener {

        private WeakReference<PlayerController> owner;

        public ViewPreparedListener(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void onPrepared() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayerController playerController = owner.get();
                    if (playerController != null) {
                        playerController.handlePrepared();
                    }
                }
            });
        }
    }

    /**
     * Message 0 arms the handler; message 1 pauses the controller once if it is armed and then
     * disarms it; other codes are ignored.
     */
    private static class ViewHandler extends Handler {

        /**
         * Read and written only on the handler's own looper thread, so no synchronisation is
         * needed.
         */
        private boolean ready;

        private WeakReference<PlayerController> owner;

        public ViewHandler(PlayerController playerController) {
            owner = new WeakReference<>(playerController);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                ready = true;
            } else if (msg.what == 1) {
                PlayerController playerController = owner.get();
                if (playerController != null && ready) {
                    playerController.pause();
                    ready = false;
                }
            }
        }
    }
}
