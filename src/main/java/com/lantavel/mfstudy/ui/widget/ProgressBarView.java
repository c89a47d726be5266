package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Base of the ring progress bars: a determinate ProgressBar (progress and max as usual) that the
 * subclasses draw themselves, with a shared paint, colours and stroke widths.
 */
public class ProgressBarView extends ProgressBar {

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int baseStrokeWidth;
    protected int ringStrokeWidth;
    protected int ringColor = Color.parseColor("#E5E5E5");
    protected int progressColor = Color.parseColor("#FADC1E");
    protected int textColor = Color.parseColor("#666666");

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The default ProgressBar style is indeterminate only and would ignore setProgress, so
        // the horizontal (determinate) style stands in when none is given.
        super(context, attrs, defStyleAttr == 0 ? android.R.attr.progressBarStyleHorizontal : defStyleAttr);
        setIndeterminate(false);
        // Both widths start at 2dp. Subclasses that size themselves from ringStrokeWidth, as
        // RoundProgressBar does, grow with it.
        baseStrokeWidth = dp2px(2);
        ringStrokeWidth = baseStrokeWidth;
        paint.setTextSize(dp2px(9));
    }

    /**
     * Rounds to the nearest pixel. For example, 2dp at density 2.75 is 5.5 + 0.5 = 6px, where a
     * plain cast would give 5.
     */
    protected int dp2px(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
