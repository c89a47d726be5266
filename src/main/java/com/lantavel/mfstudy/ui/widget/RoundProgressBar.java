/*
 * Draws the whole widget in onDraw rather than through ProgressBar's drawables. It draws a full
 * circle in ringColor, then an arc clockwise from the top in progressColor in proportion to
 * progress/max, then a centre sign chosen by complete first and stopped second. The measured size
 * comes from the radius attribute plus the stroke width and horizontal padding. setStop and
 * setComplation only store their flag and do not redraw on their own.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lantavel.mfstudy.R;

/**
 * Download ring: grey ring, progress arc, and in the centre a pause sign while downloading, a play
 * sign while stopped, or a tick once complete.
 */
public class RoundProgressBar extends ProgressBarView {

    private int radius;
    private boolean stopped;
    private boolean complete;
    private final RectF oval = new RectF();
    private final Path path = new Path();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Index 0 of RoundProgressBar is rpb_radius; 14dp when absent.
        radius = (int) a.getDimension(0, dp2px(14));
        a.recycle();
        // Round caps apply to the arc ends, the tick and the pause bars.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStop(boolean isStop) {
        stopped = isStop;
    }

    public boolean isStop() {
        return stopped;
    }

    public void setComplation(boolean isComplete) {
        complete = isComplete;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 3 the default radius is 42px and the stroke is 6px, giving 84 +
        // 6 = 90px plus padding, used for both width and height.
        int size = radius * 2 + ringStrokeWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring shrinks to fit when the view is smaller than the radius asks for.
        float r = Math.min(radius, Math.min(cx, cy) - ringStrokeWidth);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringStrokeWidth);
        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, r, paint);

        // A max of 0 or less is treated as 100 so that the division below is never by zero.
        int max = getMax() <= 0 ? 100 : getMax();
        // For example, progress 30 of max 120 sweeps 90 degrees; progress above max is capped at a
        // full ring, and complete always draws a full ring.
        float sweep = complete ? 360 : 360f * Math.min(getProgress(), max) / max;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        paint.setColor(progressColor);
        // -90 starts the arc at the top; positive sweeps run clockwise.
        canvas.drawArc(oval, -90, sweep, false, paint);

        // The centre sign is scaled to 40% of the ring radius.
        float s = r * 0.4f;
        path.reset();
        // The tick keeps the stroke style and progressColor set for the arc.
        if (complete) {
            path.moveTo(cx - s, cy);
            path.lineTo(cx - s * 0.2f, cy + s * 0.7f);
            path.lineTo(cx + s, cy - s * 0.6f);
            canvas.drawPath(path, paint);
        } else if (stopped) {
            // The play triangle is filled; the next onDraw sets the stroke style again before
            // drawing the ring.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            path.moveTo(cx - s * 0.6f, cy - s);
            path.lineTo(cx + s, cy);
            path.lineTo(cx - s * 0.6f, cy + s);
            path.close();
            canvas.drawPath(path, paint);
        } else {
            // The pause bars are strokes of ringStrokeWidth in textColor.
            paint.setColor(textColor);
            canvas.drawLine(cx - s * 0.45f, cy - s * 0.8f, cx - s * 0.45f, cy + s * 0.8f, paint);
            canvas.drawLine(cx + s * 0.45f, cy - s * 0.8f, cx + s * 0.45f, cy + s * 0.8f, paint);
        }
    }
}
