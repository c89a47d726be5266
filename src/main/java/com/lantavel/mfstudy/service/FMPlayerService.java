/*
 * A bound service that plays a list of media items through VideoPlayer and exposes its controls
 * via PlayerBinder. A caller sets a playlist, which resets the index to -1, then picks an item
 * with playAt. playCurrent fetches play authorisation for an item with no sign, stores it and
 * calls itself again to play, reporting progress to the server. Player callbacks cache duration,
 * position, buffer and state. State goes out as a sticky PlayerStateHolder, and the other values
 * go to the registered FMPlayListener. A completed track is marked finished and reported, then
 * playback advances.
 */
package com.lantavel.mfstudy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;
import com.lantavel.mfstudy.player.FmBeanHolder;
import com.lantavel.mfstudy.player.PlayerStateHolder;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.media.EventBus;
import com.lantavel.mfstudy.model.RadioModel;
import com.lantavel.mfstudy.model.ShortVideoRepository;
import com.lantavel.mfstudy.model.bean.FMBean;
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean;
import com.lantavel.mfstudy.model.bean.SimpleBean;
import com.lantavel.mfstudy.net.ApiManager;
import com.lantavel.mfstudy.ui.widget.player.PlayerState;
import com.lantavel.mfstudy.ui.widget.player.VideoPlayer;
import com.lantavel.mfstudy.ui.widget.player.clickdialog.SpeedOption;
import com.lantavel.mfstudy.ui.widget.player.listener.FMPlayListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public class FMPlayerService extends Service {

    /**
     * The binder reaches this service only through a WeakReference.
     */
    private final IBinder binder = new PlayerBinder(this);
    /**
     * 100 is only the initial capacity. setPlaylist copies element references into this list, so
     * the caller's list object can change freely, but setFinished and setSign on an item are
     * visible through both lists.
     */
    private ArrayList<FMBean.DataBean> playlist = new ArrayList<>(100);
    /**
     * -1 means no item is selected, and playCurrent and onTrackCompleted then do nothing with the
     * list.
     */
    private int currentIndex = -1;
    private VideoPlayer player;
    /**
     * Holds the current speed option, which is returned by getSpeed.
     */
    private SpeedOption playMode = SpeedOption.One;

    /**
     * position, mediaInfo, playState and bufferPosition cache the last values from the player
     * callbacks, and updatePlayerUi reads them.
     */
    private int position;
    private MediaInfo mediaInfo;
    private PlayerState playState = PlayerState.NotPlaying;
    private int bufferPosition = 0;
    private FMPlayListener uiListener;

    private ShortVideoRepository videoRepository = new ShortVideoRepository();
    private RadioModel progressRepository = new RadioModel();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The player must exist before registerListeners attaches its completion and error
        // listeners.
        initPlayer();
        registerListeners();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    private void initPlayer() {
        // Each callback stores its value first, so the push that follows sends the new values.
        player = new VideoPlayer(this, new PlayerListener() {
            @Override
            public void onMediaInfoChanged(MediaInfo mediaInfo) {
                FMPlayerService.this.mediaInfo = mediaInfo;
                updatePlayerUi();
            }

            @Override
            public void onStateChanged(PlayerState playState) {
                FMPlayerService.this.playState = playState;
                postPlayStateChanged();
            }

            @Override
            public void onPositionChanged(int pos) {
                FMPlayerService.this.position = pos;
                updatePlayerUi();
            }

            @Override
            public void onBufferChanged(int bufferPosition) {
                FMPlayerService.this.bufferPosition = bufferPosition;
                updatePlayerUi();
            }

            @Override
            public void onReset() {
                FMPlayerService.this.mediaInfo = null;
                FMPlayerService.this.bufferPosition = 0;
                FMPlayerService.this.position = 0;
                FMPlayerService.this.playState = PlayerState.NotPlaying;
                // After a reset, subscribers see NotPlaying, and the UI receives duration 0,
                // buffer 0 and position 0.
                syncAfterReset();
            }
        });
    }

    private void registerListeners() {
        player.setCompletionListener(new CompletionListener(this));
        player.setErrorListener(new ErrorListener(this));
    }

    private void postPlayStateChanged() {
        // Sticky, so a screen that subscribes later still learns the current state.
        EventBus.postSticky(new PlayerStateHolder(playState));
    }

    /**
     * Sends all three values on every change. Duration falls back to 0 while no media info is
     * known.
     */
    private void updatePlayerUi() {
        if (uiListener != null) {
            if (mediaInfo != null) {
                uiListener.onDurationChanged(mediaInfo.getDuration());
            } else {
                uiListener.onDurationChanged(0);
            }
            uiListener.onBufferChanged(bufferPosition);
            uiListener.onPositionChanged(position);
        }
    }

    private void syncAfterReset() {
        postPlayStateChanged();
        updatePlayerUi();
    }

    private void onTrackCompleted() {
        // Guards against the -1 "nothing selected" index and any index past the end of the list.
        if (currentIndex >= 0 && playlist.size() > currentIndex) {
            FMBean.DataBean d = playlist.get(currentIndex);
            // Only the first completion of an item updates the list and the server. Items already
            // finished go straight to playNext.
            if (!d.isFinished()) {
                d.setFinished();

                /* 更新列表 */
                if (uiListener != null) {
                    uiListener.onSelectData(d);
                }

                /* 更新服务器 */
                if (!TextUtils.isEmpty(ApiManager.INSTANCE.getToken())) {
                    // Reports the item's full length with status "1", and only when a token is
                    // present.
                    reportProgress(d.getId(), d.getLength(), d.getParent_id(), "1");
                }
            }
        }

        /* 播放下一曲 */
        playNext();
    }

    private void startPlayback() {
        player.onResume();
    }

    private void pausePlayback() {
        player.pause();
    }

    private void stopPlayback() {
        player.pause();
    }

    private void playCurrent() {
        // Returns silently for an empty list or an out-of-range index.
        if (playlist == null || playlist.size() <= 0) return;
        if (currentIndex < 0 || playlist.size() <= currentIndex) return;

        FMBean.DataBean fmBean = playlist.get(currentIndex);
        // A null sign means no play authorisation has been fetched yet. fetchPlayInfo sets it and
        // calls back into playCurrent, which then takes the else branch. If the fetch fails, the
        // sign stays null and nothing plays.
        if (fmBean.getSign() == null) {
            fetchPlayInfo(fmBean);
        } else {
            // Posted before playback starts, so subscribers know which item is loading.
            EventBus.post(new FmBeanHolder(fmBean));

            /* 上报进度 */
            if (fmBean.isFinished()) {
                reportProgress(fmBean.getId(),
                        fmBean.getLength(),
                        fmBean.getParent_id(),
                        fmBean.getStatus());
            } else {
                reportProgress(fmBean.getId(),
                        "0",
                        fmBean.getParent_id(),
                        "0");
            }

            /* 播放 */
            player.setVidAuth(buildVidAuth(fmBean.getSign()));
        }
    }

    private void handleError(ErrorInfo errorInfo) {
        if (errorInfo.getCode().getValue() == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {

        }
    }

    /**
     * Maps video_key to the vid and playAuth to the play authorisation that the player uses for
     * the stream.
     */
    private VidAuth buildVidAuth(ShortVideoPlayInfoBean.DataBean dataBean) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(dataBean.getVideo_key());
        vidAuth.setPlayAuth(dataBean.getPlayAuth());

        return vidAuth;
    }

    /**
     * 获取播放信息
     */
    private void fetchPlayInfo(FMBean.DataBean fmBean) {
        // With no video_key nothing can be requested, so the user sees a toast and the item does
        // not play.
        if (TextUtils.isEmpty(fmBean.getVideo_key())) {
            Toast.makeText(this, "获取播放信息错误", Toast.LENGTH_SHORT).show();
            return;
        }
        videoRepository.getShortVideoPlayInfo(
                fmBean.getVideo_key()
        ).subscribe(new Consumer<ShortVideoPlayInfoBean>() {
            @Override
            public void accept(final ShortVideoPlayInfoBean bean) {
                // A response with null data or an empty playAuth counts as a failure and only
                // shows the toast.
                if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getPlayAuth())) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The sign is stored on the playlist's own item on the UI thread, so
                            // later plays of the same item skip the fetch.
                            fmBean.setSign((ShortVideoPlayInfoBean.DataBean) bean.getData());
                            // playCurrent reads currentIndex again, so if the selection changed
                            // while the request ran, it plays the newly selected item instead.
                            playCurrent();
                        }
                    });
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FMPlayerService.this, "获取播放信息错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FMPlayerService.this, "获取播放信息错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The repository takes status before length, which is the reverse of this method's parameter
     * order.
     */
    private void reportProgress(String id, String length, String parentID, String status) {
        progressRepository.updatePlayRecord(
                id,
                status,
                length,
                parentID
        ).subscribe(new Consumer<SimpleBean>() {
            @Override
            public void accept(SimpleBean bean) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    private void playNext() {
        if (playlist == null || playlist.size() <= 0) return;
        // With 3 items, index 1 moves to 2, while index 2 (2 + 1 = 3 is not below 3) or -1 only
        // shows the "last file" toast.
        if (currentIndex >= 0 && playlist.size() > (currentIndex + 1)) {
            currentIndex++;
            playCurrent();
        } else {
            Toast.makeText(this, "已经是最后一个文件", Toast.LENGTH_SHORT).show();
        }
    }

    private void playPrevious() {
        if (playlist == null || playlist.size() <= 0) return;
        // Index 0 or -1 shows the "first file" toast instead of moving.
        if (currentIndex > 0) {
            currentIndex--;
            playCurrent();
        } else {
            Toast.makeText(this, "已经是第一个文件", Toast.LENGTH_SHORT).show();
        }
    }

    private void seekTo(int pos) {
        player.seekTo(pos);
        // Caches the target at once, so the UI can read it before the next position callback.
        this.position = pos;
    }

    private void playAt(int index) {
        // There is no bounds check here: playCurrent ignores an invalid index, but currentIndex
        // keeps that value.
        this.currentIndex = index;
        playCurrent();
    }

    private void setPlayMode(SpeedOption option) {
        this.playMode = option;
        // Stores the option for getSpeed and applies it to the player immediately.
        player.setSpeed(option);
    }

    private void setUiListener(FMPlayListener uiListener) {
        this.uiListener = uiListener;
    }

    private void setPlaylist(ArrayList<FMBean.DataBean> playlist) {
        // Resets selection to -1 without touching the player, so whatever is playing continues
        // until playAt is called.
        this.currentIndex = -1;
        this.playlist.clear();
        this.playlist.addAll(playlist);
    }

    /**
     * Each method resolves the service through the weak reference and delegates to the matching
     * private method.
     */
    public class PlayerBinder extends Binder {
        private final WeakReference<FMPlayerService> serviceRef;

        private PlayerBinder(FMPlayerService service) {
            serviceRef = new WeakReference<>(service);
        }

        public void start() {
            serviceRef.get().startPlayback();
        }

        public void pause() {
            serviceRef.get().pausePlayback();
        }

        public void playCurrent() {
            serviceRef.get().playCurrent();
        }

        public void stop() {
            serviceRef.get().stopPlayback();
        }

        public void playNext() {
            serviceRef.get().playNext();
        }

        public void playPrevious() {
            serviceRef.get().playPrevious();
        }

        public void seekTo(int position) {
            serviceRef.get().seekTo(position);
        }

        public int getCurrentIndex() {
            return serviceRef.get().currentIndex;
        }

        public void playAt(int index) {
            serviceRef.get().playAt(index);
        }

        public SpeedOption getSpeed() {
            return serviceRef.get().playMode;
        }

        public void setSpeed(SpeedOption option) {
            serviceRef.get().setPlayMode(option);
        }

        public void setPlayListener(FMPlayListener listener) {
            serviceRef.get().setUiListener(listener);
        }

        public void setPlayList(ArrayList<FMBean.DataBean> playlist) {
            serviceRef.get().setPlaylist(playlist);
        }
    }

    private class CompletionListener implements IPlayer.OnCompletionListener {
        private final WeakReference<FMPlayerService> serviceRef;

        private CompletionListener(FMPlayerService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onCompletion() {
            // Each player completion runs onTrackCompleted, which marks the item, reports it and
            // advances.
            serviceRef.get().onTrackCompleted();
        }
    }

    private class ErrorListener implements IPlayer.OnErrorListener {
        private final WeakReference<FMPlayerService> serviceRef;

        private ErrorListener(FMPlayerService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            serviceRef.get().handleError(errorInfo);
        }
    }
}
