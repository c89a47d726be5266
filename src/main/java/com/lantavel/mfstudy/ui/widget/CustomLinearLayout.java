/*
 * Decides during a touch gesture whether the parent may intercept, based on the direction of each
 * move. On down the parent is blocked. On each move the change in screen coordinates since the
 * last move is compared: a horizontal or equal step keeps the parent blocked, and a mostly
 * vertical step lets it take over.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 根据滑动方向决定是否允许父视图拦截触摸事件
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Screen (raw) coordinates of the previous move. They are written only on ACTION_MOVE, never
     * on down.
     */
    private float lastRawX = 0;
    private float lastRawY = 0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN://按下时禁止父视图拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                //计算两次移动平移量
                int incrementX = (int) (Math.abs(x - lastRawX) + 0);
                int incrementY = (int) (Math.abs(y - lastRawY) + 0);
                lastRawX = x;
                lastRawY = y;
                //水平平移量不小于垂直平移量时 禁止父视图拦截
                //垂直平移量更大时 允许父视图拦截
                if (incrementX >= incrementY) {
                    getParent().requestDisallowInterceptTouchEvent(true);//水平 自己
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);//垂直 父
                }
                break;
            default:
                break;
        }
        // The decision above changes only the parent's interception; the event still goes through
        // normal LinearLayout dispatch.
        return super.dispatchTouchEvent(ev);
    }
}
