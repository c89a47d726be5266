/*
 * Draws eight vertical bars of equal width across the view and moves their top edges together from
 * one shared value, transY. onSizeChanged derives each bar's resting offset as a fixed fraction of
 * the content height, and also sets the bar width and the gap between bars. setTransY stores a new
 * value and redraws. onDraw maps each offset and transY through one of two fold functions,
 * alternating between them from bar to bar, so neighbouring bars rise and fall out of step.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.lantavel.mfstudy.library_common.util.DensityUtils;

public class AudioWaveView extends View {

    private float barWidth;
    private float barSpacing;
    private float maxHeight;
    private float transY;

    private float barOffset1;
    private float barOffset2;
    private float barOffset3;
    private float barOffset4;
    private float barOffset5;
    private float barOffset6;
    private float barOffset7;
    private float barOffset8;

    private Context context;

    public AudioWaveView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private Paint paint;

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF8382"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Offsets are fixed fractions of the content height, so with a content height of 100 the
        // first bar rests at 20 and the fourth at 80. Bars 1 and 7, 2 and 6, 3 and 5, and 4 and 8
        // each share both a fraction and a fold function, so each pair moves identically.
        barOffset1 = maxHeight * 0.2f;
        barOffset2 = maxHeight * 0.6f;
        barOffset3 = maxHeight * 0.4f;
        barOffset4 = maxHeight * 0.8f;
        barOffset5 = maxHeight * 0.4f;
        barOffset6 = maxHeight * 0.6f;
        barOffset7 = maxHeight * 0.2f;
        barOffset8 = maxHeight * 0.8f;
        barWidth = DensityUtils.dp2px(context, 3.0f);
        // Eight bars leave seven gaps: with 200 px of content width and 9 px bars, each gap is
        // (200 - 72) / 7, about 18.3 px.
        barSpacing = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - barWidth * 8) / 7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each rect spans from its fold result down to maxHeight, so a larger result draws a
        // shorter bar; bar n starts n bar widths plus n gaps from x = 0.
        canvas.drawRect(0, topBarHeight(barOffset1), barWidth, maxHeight, paint);

        canvas.drawRect(barWidth + barSpacing, bottomBarHeight(barOffset2), barWidth * 2 + barSpacing, maxHeight, paint);

        canvas.drawRect(barWidth * 2 + barSpacing * 2, topBarHeight(barOffset3), barWidth * 3 + barSpacing * 2, maxHeight, paint);
        canvas.drawRect(barWidth * 3 + barSpacing * 3, bottomBarHeight(barOffset4), barWidth * 4 + barSpacing * 3, maxHeight, paint);

        canvas.drawRect(barWidth * 4 + barSpacing * 4, topBarHeight(barOffset5), barWidth * 5 + barSpacing * 4, maxHeight, paint);
        canvas.drawRect(barWidth * 5 + barSpacing * 5, bottomBarHeight(barOffset6), barWidth * 6 + barSpacing * 5, maxHeight, paint);

        canvas.drawRect(barWidth * 6 + barSpacing * 6, topBarHeight(barOffset7), barWidth * 7 + barSpacing * 6, maxHeight, paint);
        canvas.drawRect(barWidth * 7 + barSpacing * 7, bottomBarHeight(barOffset8), barWidth * 8 + barSpacing * 7, maxHeight, paint);
    }


    public float getTransY() {
        return transY;
    }

    @Keep
    public void setTransY(float transY) {
        this.transY = transY;
        invalidate();
    }

    /**
     * Returns the distance between offset and transY, folding it back once it exceeds maxHeight:
     * with maxHeight 100 and offset 20, transY 50 gives 30, while transY 130 gives 200 - 110 = 90.
     */
    private float topBarHeight(float offset) {
        if (Math.abs(offset - transY) > maxHeight) {
            return maxHeight*2 - (transY - offset);
        }
        return Math.abs(offset - transY);
    }

    /**
     * Adds transY to offset and reflects any sum over maxHeight back below it: with maxHeight 100
     * and offset 60, transY 30 gives 90 and transY 50 gives |200 - 110| = 90.
     */
    private float bottomBarHeight(float offset) {
        if (offset + transY > maxHeight) {
            return Math.abs(maxHeight*2 - (offset + transY));
        }
        return offset + transY;
    }
}
