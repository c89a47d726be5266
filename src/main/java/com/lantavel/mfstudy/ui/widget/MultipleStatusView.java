package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lantavel.mfstudy.R;

/**
 * Wraps the content given in XML and switches between it and an empty page
 * (layout_status_empty), which is inflated on first use.
 */
public class MultipleStatusView extends FrameLayout {

    private View emptyView;

    public MultipleStatusView(Context context) {
        this(context, null);
    }

    public MultipleStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultipleStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hides the content and shows the empty page.
     */
    public void showEmpty() {
        if (emptyView == null) {
            // Inflated once, on first use, against this view for its params, then attached as a
            // full-size child.
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_status_empty, this, false);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        showOnly(emptyView);
    }

    /**
     * Hides the empty page and shows the content again.
     */
    public void showContent() {
        // Before showEmpty has run, emptyView is null and matches no child, so every child is
        // shown.
        showOnly(null);
    }

    /**
     * A null status view shows every content child.
     */
    private void showOnly(View statusView) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The empty page is visible only when it is the status view. Every other child counts
            // as content and is visible only when there is no status view.
            if (child == emptyView) {
                child.setVisibility(child == statusView ? VISIBLE : GONE);
            } else {
                child.setVisibility(statusView == null ? VISIBLE : GONE);
            }
        }
    }
}
