/*
 * Draws the banner's page indicator as a row of inactive dots, with a wider rounded bar marking
 * the current page. Dots are a fixed 8 dp and the bar 20 dp, while count, spacing and position
 * come from the base indicator's config. The setters write into that config; setCurrentPosition
 * also schedules a redraw through postInvalidate, which may be called from a non-UI thread.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.youth.banner.indicator.BaseIndicator;

public class BannerIndicator extends BaseIndicator {

    private float dotSize;    // 圆圈直径
    private float activeWidth;
    private float radius;

    private final int inactiveColor = Color.parseColor("#DDDDDD");
    private final int activeColor = Color.parseColor("#FADC1E");

    /**
     * Sizes are fixed in dp here, and the two shorter constructors pass through this one so every
     * instance gets them.
     */
    public BannerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotSize = DensityUtils.dp2px(context, 8.0f);
        activeWidth = DensityUtils.dp2px(context, 20.0f);
        radius = dotSize / 2f;
    }

    public BannerIndicator(Context context) {
        this(context, null);
    }

    public BannerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setIndicatorSize(int size) {
        config.setIndicatorSize(size);
    }

    public void setIndicatorSpace(int space) {
        config.setIndicatorSpace(space);
    }

    public void setCurrentPosition(int position) {
        config.setCurrentPosition(position);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        int height = (int)(radius * 2);

        // With one page or none the width is 0 and onDraw skips drawing, so the indicator takes no
        // width but keeps its height.
        if (count <= 1) {
            setMeasuredDimension(0, height);
        } else {
            // One bar plus count - 1 dots and gaps: with 24 px dots, a 60 px bar, 12 px spacing
            // and four pages the width is 60 + 72 + 36 = 168.
            float width = activeWidth + dotSize*(count - 1) + config.getIndicatorSpace()*(count - 1);
            setMeasuredDimension((int)width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (count > 1) {
            // 画选中圆
            mPaint.setColor(activeColor);
            // The bar takes the slot a dot would have, so with the numbers above and position 1 it
            // spans 36 to 96, and the next dot's left edge at 108 leaves one 12 px gap.
            float left = (dotSize + config.getIndicatorSpace()) * config.getCurrentPosition();
            float right = left + activeWidth;
            canvas.drawRoundRect(new RectF(left, 0, right, radius * 2), radius, radius, mPaint);
            // 画实心圆
            mPaint.setColor(inactiveColor);

            for (int i = 0; i < count; i++) {
                if (i != config.getCurrentPosition()) {
                    if (i > config.getCurrentPosition()) {
                        // Dots after the bar move right by activeWidth - dotSize beyond their plain slot so they
                        // clear its extra width.
                        canvas.drawCircle(radius + (dotSize + config.getIndicatorSpace()) * i + (activeWidth - dotSize), radius, radius, mPaint);
                    } else {
                        canvas.drawCircle(radius + (dotSize + config.getIndicatorSpace()) * i, radius, radius, mPaint);
                    }
                }
            }
        }
    }

}
