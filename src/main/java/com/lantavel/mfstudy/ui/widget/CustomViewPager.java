/*
 * Changes a ViewPager's touch handling so that vertical drags can reach an enclosing scrolling
 * parent. dispatchTouchEvent blocks the parent from intercepting on down, then releases it when a
 * move step is more vertical than horizontal. onTouchEvent lets the pager handle each event first,
 * then reports a move as not consumed when the total drag since down is more vertical than
 * horizontal.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 处理ViewPager的滑动事件分发
 */
public class CustomViewPager extends ViewPager {

    /**
     * View-local coordinates of the previous event, updated on every action including down.
     */
    private float lastX = 0;
    private float lastY = 0;

    public CustomViewPager(@NonNull Context context) {
        super(context);
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获取滑动坐标
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://按下时禁止父视图拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE://滑动时
                //计算两次滑动坐标差值
                float incrementX = x - lastX;
                float incrementY = y - lastY;
                //垂直滑动，允许父视图拦截
                if (Math.abs(incrementX) < Math.abs(incrementY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        //记录本次坐标
        lastX = x;
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }

    private float downY;
    private float downX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager processes the event first; only the returned value is changed below.
        boolean result = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // This uses the total drag from the down point, not the last step. Example: dx 10
                // and dy 30 give l = 20, so the move is reported as unconsumed; a tie keeps the
                // pager's result.
                float l = dy - dx;
                //l > 0 :纵向位移大于横向位移，视为上下滑动，不消费事件
                if (l > 0) {
                    result = false;
                }
                break;
        }
        return result;
    }
}
