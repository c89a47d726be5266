// The player behind the Aliyun player stand-in (com.aliyun.player), which no registry here serves.
// It decodes nothing and draws nothing: it is a clock that moves through the player's states and
// reports them through the listeners, always on the main thread and posted (never from inside the
// call). Any source with a URL or video id plays for DURATION_MS; a source without one fails with
// ErrorCode.ERROR_DATASOURCE_EMPTY. Calls from other threads are carried out on the main thread,
// in the order they were made.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;

/**
 * A fake clock stands in for decoding. The public calls set state, source, mediaInfo and position
 * on the main thread, and the tick runnable moves position forward while the player is started.
 * After release, setDataSource, prepare, start, pause, stop, seekTo and reset do nothing.
 */
final class StandInAliPlayer implements AliPlayer {
    static final int DURATION_MS = 60000;
    private static final long TICK_MS = 500;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int state = idle;
    private volatile Object source;
    private volatile MediaInfo mediaInfo;
    private volatile long position;
    private volatile boolean loop;
    private volatile boolean autoPlay;
    private volatile float speed = 1f;
    private boolean rendered;
    private boolean released;
    private SurfaceHolder display;
    private Surface surface;

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnRenderingStartListener renderingStartListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnStateChangedListener stateChangedListener;
    private OnTrackChangedListener trackChangedListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != started) {
                return;
            }
            // Speed scales each 500 ms tick. At speed 2, position gains 1000 ms per tick, so the
            // 60000 ms clip ends after 60 ticks, about 30 s of wall time.
            position += (long) (TICK_MS * speed);
            if (position >= DURATION_MS) {
                // A loop wraps position to 0 and reports LoopingStart; it never enters completion
                // or calls the completion listener.
                if (loop) {
                    position = 0;
                    postInfo(InfoCode.LoopingStart, 0);
                } else {
                    position = DURATION_MS;
                    postInfo(InfoCode.CurrentPosition, position);
                    setState(completion);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (completionListener != null) {
                                completionListener.onCompletion();
                            }
                        }
                    });
                    return;
                }
            }
            postInfo(InfoCode.CurrentPosition, position);
            postInfo(InfoCode.BufferedPosition, DURATION_MS);
            main.postDelayed(this, TICK_MS);
        }
    };

    StandInAliPlayer(Context context) {
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            main.post(action);
        }
    }

    private void setState(final int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (stateChangedListener != null) {
                    stateChangedListener.onStateChanged(newState);
                }
            }
        });
    }

    private void postInfo(final InfoCode code, final long value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (infoListener != null) {
                    infoListener.onInfo(new InfoBean(code, value));
                }
            }
        });
    }

    private static boolean playable(Object source) {
        if (source instanceof UrlSource) {
            return !TextUtils.isEmpty(((UrlSource) source).getUri());
        }
        if (source instanceof VidAuth) {
            return !TextUtils.isEmpty(((VidAuth) source).getVid());
        }
        if (source instanceof VidSts) {
            return !TextUtils.isEmpty(((VidSts) source).getVid());
        }
        return false;
    }

    private void setSource(final Object newSource) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                main.removeCallbacks(tick);
                source = newSource;
                mediaInfo = null;
                position = 0;
                setState(initalized);
            }
        });
    }

    @Override
    public void setDataSource(UrlSource source) {
        setSource(source);
    }

    @Override
    public void setDataSource(VidAuth source) {
        setSource(source);
    }

    @Override
    public void setDataSource(VidSts source) {
        setSource(source);
    }

    /**
     * The flag is ignored, unlike the library's enableLog, which switches the player's logging.
     */
    @Override
    public void enableLog(boolean enable) {
    }

    @Override
    public void prepare() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (!playable(source)) {
                    setState(error);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorListener != null) {
                                errorListener.onError(new ErrorInfo(ErrorCode.ERROR_DATASOURCE_EMPTY,
                                        "no url or video id to play"));
                            }
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingStatusListener != null) {
                            loadingStatusListener.onLoadingBegin();
                            loadingStatusListener.onLoadingProgress(100, 0f);
                            loadingStatusListener.onLoadingEnd();
                        }
                    }
                });
                // This code sets only the duration on the MediaInfo that getMediaInfo reports.
                MediaInfo info = new MediaInfo();
                info.setDuration(DURATION_MS);
                mediaInfo = info;
                position = 0;
                rendered = false;
                setState(prepared);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparedListener != null) {
                            preparedListener.onPrepared();
                        }
                    }
                });
                if (autoPlay) {
                    postInfo(InfoCode.AutoPlayStart, 0);
                    play();
                }
            }
        });
    }

    /** On the main thread: moves to started, reports the first frame once, and runs the clock. */
    private void play() {
        // Starting again after completion replays from 0, not from the end.
        if (state == completion) {
            position = 0;
        }
        setState(started);
        if (!rendered) {
            rendered = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (renderingStartListener != null) {
                        renderingStartListener.onRenderingStart();
                    }
                }
            });
        }
        main.removeCallbacks(tick);
        main.postDelayed(tick, TICK_MS);
    }

    @Override
    public void start() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!released && (state == prepared || state == paused || state == completion)) {
                    play();
                }
            }
        });
    }

    @Override
    public void pause() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!released && state == started) {
                    main.removeCallbacks(tick);
                    setState(paused);
                }
            }
        });
    }

    @Override
    public void stop() {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Stop works only from prepared through completion (states 2 to 6), so it does
                // nothing to an idle, initialized, stopped or errored player.
                if (!released && state >= prepared && state <= completion) {
                    main.removeCallbacks(tick);
                    position = 0;
                    setState(stopped);
                }
            }
        });
    }

    @Override
    public void reset() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                main.removeCallbacks(tick);
                source = null;
                mediaInfo = null;
                position = 0;
                setState(idle);
            }
        });
    }

    @Override
    public void release() {
        onMain(new Runnable() {
            @Override
            public void run() {
                released = true;
                main.removeCallbacksAndMessages(null);
                preparedListener = null;
                completionListener = null;
                errorListener = null;
                infoListener = null;
                loadingStatusListener = null;
                renderingStartListener = null;
                seekCompleteListener = null;
                stateChangedListener = null;
                trackChangedListener = null;
                display = null;
                surface = null;
                source = null;
                mediaInfo = null;
                state = idle;
            }
        });
    }

    @Override
    public void seekTo(final long target) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (released || mediaInfo == null) {
                    return;
                }
                // A seek is clamped, so 70000 becomes 60000. It completes at once, with no loading
                // callbacks.
                position = Math.max(0, Math.min(target, DURATION_MS));
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (seekCompleteListener != null) {
                            seekCompleteListener.onSeekComplete();
                        }
                    }
                });
                postInfo(InfoCode.CurrentPosition, position);
            }
        });
    }

    @Override
    public void redraw() {
    }

    /**
     * The holder and surface are only stored and cleared on release; nothing is ever drawn to
     * them.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    @Override
    public void setSpeed(float speed) {
        // A zero or negative speed falls back to 1, so the clock never stalls or runs backward.
        this.speed = speed > 0 ? speed : 1f;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public long getDuration() {
        return mediaInfo != null ? DURATION_MS : 0;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    /**
     * This listener is stored but never called, since there is no track switching here.
     */
    @Override
    public void setOnTrackChangedListener(OnTrackChangedListener listener) {
        trackChangedListener = listener;
    }
}
