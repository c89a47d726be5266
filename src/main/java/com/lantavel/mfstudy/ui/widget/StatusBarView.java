package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Blank bar as tall as the system status bar, placed where content would run under it.
 */
public class StatusBarView extends View {

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The framework dimen gives the status bar height; without it the height from the
        // layout is kept.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            // Width follows the parent spec. The height ignores its spec entirely, so
            // layout_height has no effect whenever the dimen exists.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    getResources().getDimensionPixelSize(resId));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
