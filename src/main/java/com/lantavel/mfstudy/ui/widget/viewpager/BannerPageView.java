/*
 * Turns a ViewPager forward on a repeating timer, using one task posted to the view's own queue.
 * startAutoPlay and stopAutoPlay set the shared autoPlay flag and post or remove that task. A
 * touch down removes the task, and lifting or cancelling posts it again a full interval later. The
 * window detach callback drops the task and the attach callback posts it again.
 */
package com.lantavel.mfstudy.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that, once startAutoPlay is called, turns to the next page every few seconds while
 * it has more than one page; a touch holds the autoplay until the finger is lifted.
 */
public class BannerPageView extends ViewPager {

    private static final long INTERVAL = 3000;

    private boolean autoPlay;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With no adapter or only one page, the tick skips the turn but still posts itself
            // again, so paging starts once more pages arrive.
            if (autoPlay && adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            if (autoPlay) {
                postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerPageView(Context context) {
        this(context, null);
    }

    public BannerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing first leaves a single pending tick, so repeated calls don't speed up the pages.
        removeCallbacks(playTask);
        postDelayed(playTask, INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(playTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoPlay) {
            removeCallbacks(playTask);
            postDelayed(playTask, INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            removeCallbacks(playTask);
            postDelayed(playTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(playTask);
        super.onDetachedFromWindow();
    }
}
