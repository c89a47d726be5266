/*
 * Keeps the dot count, gap, margins and current page in the inherited config; each setter except
 * the margins one redraws. onMeasure sizes the view to the row, and onDraw centres that same row
 * width and paints one circle per page, the current one in the active colour.
 */
package com.lantavel.mfstudy.ui.widget.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.BaseIndicator;

/**
 * Row of dots centred in the view, one per banner page, the current one in the active colour.
 */
public class BannerPageIndicator extends BaseIndicator {

    private final int inactiveColor = Color.parseColor("#DDDDDD");
    private final int activeColor = Color.parseColor("#FADC1E");
    /**
     * Dot radius in pixels, fixed at 3 dp; at density 2.0 it is 6 px.
     */
    private final float radius;

    public BannerPageIndicator(Context context) {
        this(context, null);
    }

    public BannerPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setIndicatorSize(int count) {
        config.setIndicatorSize(count);
        invalidate();
    }

    /**
     * Gap in pixels between neighbouring dots.
     */
    public void setIndicatorSpace(int space) {
        config.setIndicatorSpace(space);
        invalidate();
    }

    /**
     * The margins go to the view's own layout params, so they place it inside its parent.
     */
    public void setIndicatorMargins(IndicatorConfig.Margins margins) {
        config.setMargins(margins);
        // Margins reach the layout params only when the parent gives margin-capable params;
        // otherwise only the config keeps them.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).setMargins(margins.leftMargin,
                    margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
    }

    public void setCurrentIndex(int index) {
        config.setCurrentPosition(index);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = config.getIndicatorSize();
        // Row width is the diameters plus the gaps between them: 3 dots, radius 6, gap 10 give 36
        // + 20 = 56. The max keeps a count of 0 from giving a negative width.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * config.getIndicatorSpace());
        // Height is one dot diameter; resolveSize lets a stricter parent spec override both wanted
        // sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (radius * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = config.getIndicatorSize();
        // With one page or none nothing is painted, though onMeasure still reserves the row.
        if (count <= 1) {
            return;
        }
        float step = radius * 2 + config.getIndicatorSpace();
        // Centres the row: a 100 px view with a 56 px row gives left 22, so dot centres fall at
        // 28, 50 and 72.
        float left = (getWidth() - (count * radius * 2 + (count - 1) * config.getIndicatorSpace())) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // An index outside 0..count-1 matches no dot, so all dots stay inactive.
            mPaint.setColor(i == config.getCurrentPosition() ? activeColor : inactiveColor);
            canvas.drawCircle(left + radius + step * i, cy, radius, mPaint);
        }
    }
}
