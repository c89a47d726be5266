/*
 * Draws a round progress indicator: a full outer ring, a progress arc on top of it starting at 12
 * o'clock, and centred text showing the percent or a finished label. The stroke widths, colours,
 * paint and progress values come from ProgressBarView. onMeasure forces a square size and
 * recomputes the radius to fit, and onDraw uses that radius.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lantavel.mfstudy.R;

/**
 * 绘制圆形进度条
 */
public class CustomRoundProgressBar extends ProgressBarView {

    private int radius = 30;
    private int barWidth;
    private boolean stopped = true;

    public CustomRoundProgressBar(Context context) {
        this(context, null);
    }

    public CustomRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The background ring is drawn 1.5 times as thick as the progress arc.
        ringStrokeWidth = (int) (baseStrokeWidth * 1.5f);//设置圆环画笔宽度

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attribute index 0 of RoundProgressBar, defaulting to 30dp. onMeasure overwrites radius,
        // so this value only shapes the default size.
        radius = (int) a.getDimension(0, dp2px(radius));
        a.recycle();

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);  //消除锯齿
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        barWidth = baseStrokeWidth;
        // Default side = diameter + stroke width + horizontal padding.
        int defaultSize = radius * 2 + barWidth + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int min = Math.min(width, height);
        int bottom = getPaddingRight();
        int top = getPaddingLeft();
        // The radius is refitted to the square's side. Both names hold horizontal padding.
        // Example: side 200, padding 10 on each side and stroke 8 give (200 - 20 - 8) / 2 = 86.
        radius = (min - bottom - top - barWidth) / 2;
        setMeasuredDimension(min, min);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int r = radius - 1;
        // The style is reset to STROKE here because the text step at the end of the last draw left
        // the shared paint in FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ringColor);
        paint.setStrokeWidth(ringStrokeWidth);

        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);  //画最外层的大圆环

        // Sweep angle in degrees. Example: progress 25 of max 100 gives 90, drawn clockwise from
        // -90 (the top).
        float angle = (getProgress() * 1.0f / getMax()) * 360;  //进度对应的扫过角度
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);  //用于定义的圆弧的形状和大小的界限
        paint.setColor(progressColor);
        paint.setStrokeWidth(baseStrokeWidth);
        canvas.drawArc(oval, -90, angle, false, paint);  //根据进度画圆弧

        String progress;
        // The threshold is the fixed number 100, not getMax(); at or above it the finished string
        // replaces the percent.
        if (getProgress() >= 100) {
            progress=getResources().getString(R.string.download_finish);
        } else {
            progress = getProgress() + "%";
        }
        paint.measureText(progress);
        // ascent is negative, so half of (descent + ascent) is the offset that centres the text
        // vertically on the view's middle.
        float textHeight = (paint.descent() + paint.ascent()) / 2; //居中显示

        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(progress, getWidth() / 2f, getHeight() / 2f - textHeight, paint);
    }

    public void setStop(boolean isStop) {
        stopped = isStop;
    }
}
