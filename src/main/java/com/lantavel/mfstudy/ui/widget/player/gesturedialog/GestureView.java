package com.lantavel.mfstudy.ui.widget.player.gesturedialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lantavel.mfstudy.ui.widget.player.PlaybackMode;

/**
 * Transparent layer over a player that turns touches into taps and drags: a horizontal drag, a
 * vertical drag on the left half (brightness) or on the right half (volume). A drag keeps the
 * kind chosen at its first move until the finger lifts, which reports onGestureEnd. While the
 * screen is locked only single taps are reported.
 */
public class GestureView extends View {

    /**
     * DRAG_NONE holds between gestures. The other values last from the first move until the finger
     * lifts or the gesture is cancelled.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_HORIZONTAL = 1;
    private static final int DRAG_BRIGHTNESS = 2;
    private static final int DRAG_VOLUME = 3;

    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    private int dragType = DRAG_NONE;
    private boolean screenLocked = false;

    public GestureView(Context context) {
        super(context);
        init();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Reported even while the screen is locked, unlike every other gesture.
                if (gestureListener != null) {
                    gestureListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Suppressed while the screen is locked.
                if (gestureListener != null && !screenLocked) {
                    gestureListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent now, float distanceX, float distanceY) {
                // Returning early leaves dragType at DRAG_NONE, so no onGestureEnd follows for
                // this touch.
                if (down == null || gestureListener == null || screenLocked) {
                    return false;
                }
                // The kind is fixed at the first move. Crossing the middle or turning the drag
                // does not change it.
                if (dragType == DRAG_NONE) {
                    float dx = Math.abs(now.getX() - down.getX());
                    float dy = Math.abs(now.getY() - down.getY());
                    // When dx equals dy, the drag counts as vertical.
                    if (dx > dy) {
                        dragType = DRAG_HORIZONTAL;
                    } else if (down.getX() < getWidth() / 2f) {
                        dragType = DRAG_BRIGHTNESS;
                    } else {
                        dragType = DRAG_VOLUME;
                    }
                }
                // Each call passes the current position first and the touch-down position second.
                if (dragType == DRAG_HORIZONTAL) {
                    gestureListener.onHorizontalDrag(now.getX(), down.getX());
                } else if (dragType == DRAG_BRIGHTNESS) {
                    gestureListener.onBrightnessDrag(now.getY(), down.getY());
                } else {
                    gestureListener.onVolumeDrag(now.getY(), down.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so the last move is reported before onGestureEnd.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // CANCEL also ends a drag, for example when a parent takes the touch stream mid-drag.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // onGestureEnd follows drags only, never taps.
            if (dragType != DRAG_NONE) {
                dragType = DRAG_NONE;
                if (gestureListener != null) {
                    gestureListener.onGestureEnd();
                }
            }
        }
        // Always true, so the whole touch stream goes to this layer and none reaches views below
        // it.
        return true;
    }

    public void setOnGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public void setScreenLockStatus(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hidden, the layer takes no touches, so nothing is reported.
     */
    public void hide(PlaybackMode.EndMode endMode) {
        // A drag cut off by hiding is dropped without onGestureEnd, so it cannot carry over into
        // the next touch.
        dragType = DRAG_NONE;
        setVisibility(GONE);
    }

    public void reset() {
        dragType = DRAG_NONE;
        // Also unlocks, so double taps and drags are reported again.
        screenLocked = false;
    }

    public interface GestureListener {
        /**
         * 水平滑动：当前 x，按下时的 x
         */
        void onHorizontalDrag(float nowX, float downX);

        /**
         * 左侧上下滑动（亮度）：当前 y，按下时的 y
         */
        void onBrightnessDrag(float nowY, float downY);

        /**
         * 右侧上下滑动（音量）：当前 y，按下时的 y
         */
        void onVolumeDrag(float nowY, float downY);

        /**
         * 手势结束
         */
        void onGestureEnd();

        /**
         * 双击
         */
        void onDoubleTap();

        /**
         * 单击
         */
        void onSingleTap();
    }
}
