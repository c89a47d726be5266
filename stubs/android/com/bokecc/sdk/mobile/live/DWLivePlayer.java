// Stand-in for the CC live SDK's DWLivePlayer (com.bokecc.sdk.mobile.live), which no registry here
// serves: the player DWLive plays the room into. It decodes nothing; when DWLive starts it, it
// reports prepared and, in video mode, a 1280x720 picture through its listeners (posted on the
// main thread).
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DWLivePlayer implements IMediaPlayer {
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private Surface surface;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private volatile boolean playing;
    private volatile int videoWidth;
    private volatile int videoHeight;
    private boolean released;

    public DWLivePlayer(Context context) {
    }

    /** Called by DWLive when the room's stream starts: video true for the picture, false for sound only. */
    void play(final boolean video) {
        if (released) {
            return;
        }
        playing = true;
        videoWidth = video ? VIDEO_WIDTH : 0;
        videoHeight = video ? VIDEO_HEIGHT : 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(DWLivePlayer.this);
                }
                if (video && videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(DWLivePlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Only stored: no sound is made, so the volume changes nothing, unlike the SDK's player, which
     * applies it to its output.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void start() {
        if (!released) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        released = true;
        playing = false;
        surface = null;
        preparedListener = null;
        videoSizeChangedListener = null;
        main.removeCallbacksAndMessages(null);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }
}
