/*
 * Draws the banner's page indicator as a row of equal inactive circles, with one active circle of
 * the selected size over the current slot. Count, sizes, spacing and position all come from the
 * base indicator's config. onMeasure refreshes the radii from config before sizing, and onDraw
 * reuses maxRadius from that pass, so drawing relies on a prior measure.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.youth.banner.indicator.BaseIndicator;

public class BannerCircleIndicator extends BaseIndicator {

    private final int inactiveColor = Color.parseColor("#eeeeee");                      // 未选中圆圈颜色
    private final int activeColor = Color.parseColor("#FADC1E");                        // 选中圆圈颜色

    /**
     * Radii are half the configured normal and selected widths; onMeasure reads them again so
     * later config changes are picked up.
     */
    private float dotRadius = config.getNormalWidth() / 2f;  // 圆圈半径
    private float activeRadius = config.getSelectedWidth() / 2f;
    private float maxRadius;    // 两个半径较大的值

    public BannerCircleIndicator(Context context) {
        this(context, null);
    }

    public BannerCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerCircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        // With one page or none, the size set by the base measure is kept and nothing is drawn.
        if (count <= 1) {
            return;
        }
        dotRadius = config.getNormalWidth() / 2f;  // 圆圈半径
        activeRadius = config.getSelectedWidth() / 2f;

        maxRadius = Math.max(activeRadius, dotRadius);
        // Dot centres are config.getNormalWidth() + config.getIndicatorSpace() apart, and maxRadius pads both ends so a larger active
        // circle is not clipped.
        float width = (maxRadius + dotRadius * (count - 1)) * 2 + config.getIndicatorSpace() * (count - 1);
        // Worked example for the width above: normal width 10, selected width 16, spacing 6 and
        // three pages give dotRadius 5, maxRadius 8, width (8 + 10) * 2 + 12 = 48 and height 16.
        float height = maxRadius * 2;
        setMeasuredDimension((int)width, (int)height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (count <= 1) {
            return;
        }
        // 画实心圆
        mPaint.setColor(inactiveColor);
        for (int i = 0; i < count; i++) {
            // Centres start at maxRadius and step by normal width plus spacing, so in the example
            // above they sit at 8, 24 and 40.
            canvas.drawCircle(maxRadius + (config.getNormalWidth() + config.getIndicatorSpace()) * i, maxRadius, dotRadius, mPaint);
        }
        // 画选中圆
        mPaint.setColor(activeColor);
        // config.getCurrentPosition() picks the slot, so the active circle is centred on its inactive dot and drawn over
        // it.
        canvas.drawCircle(maxRadius + (config.getNormalWidth() + config.getIndicatorSpace()) * config.getCurrentPosition(), maxRadius, activeRadius, mPaint);

    }
}
