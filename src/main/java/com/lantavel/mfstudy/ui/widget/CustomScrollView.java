/*
 * Wraps ScrollView so that each scroll-position change is passed to an optional listener, after
 * the framework's own handling, with the new and old horizontal and vertical offsets.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 实现滚动距离的监听
 */
public class CustomScrollView extends ScrollView {
    /**
     * Public, so it can also be set directly instead of through setCallbacks.
     */
    public OnScrollListener scrollListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Replaces any earlier listener; null turns notifications off.
     */
    public void setCallbacks(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }
}
