/*
 * Extends the banner library's Banner so that, inside a scrolling parent, horizontal swipes stay
 * with the banner and vertical drags can go to the parent. The choice is remade on every move, and
 * every event still reaches the banner's own handling.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.youth.banner.Banner;

public class MFDBanner extends Banner{

    public MFDBanner(@NonNull Context context) {
        super(context, null);
    }

    public MFDBanner(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public MFDBanner(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Raw screen coordinates of the previous move, written only on ACTION_MOVE.
     */
    private float lastX = 0,lastY = 0;
    // Keeps mostly horizontal drags in the banner and hands mostly vertical ones to the parent.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y =  (int) ev.getRawY();
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with the banner claiming it, and the move checks may hand it
                // back.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Ties go to the banner. A move of 12px across and 5px down keeps the parent out,
                // while 3px across and 9px down lets it intercept.
                if ((int)(0+Math.abs(x-lastX))>=(int)(0+Math.abs(y-lastY))){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
