/*
 * A RecyclerView that claims the touch from its parent on ACTION_DOWN and hands it back as soon as
 * a move step is more vertical than horizontal. This lets a horizontal list inside a vertically
 * scrolling parent keep sideways swipes while vertical drags still scroll the parent.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalRecycleview extends RecyclerView {
    private float lastX = 0;
    private float lastY = 0;

    public HorizontalRecycleview(Context context) {
        super(context);
    }

    public HorizontalRecycleview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int currentX = (int) ev.getX();
        // Coordinates are truncated to whole pixels before they are compared.
        int currentY = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                final float offsetX = currentX - lastX;
                final float offsetY = currentY - lastY;
                // Offsets are measured from the previous event, not from the down point; a step of
                // 3 across and 10 down releases the parent.
                if (Math.abs(offsetX) < Math.abs(offsetY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;

        }
        // Updated for every action, including ACTION_DOWN, so the first move is measured from the
        // down point.
        lastX = currentX;
        lastY = currentY;
        return super.dispatchTouchEvent(ev);

    }
}
