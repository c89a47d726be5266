/*
 * Lays out children left to right in rows, starting a new row when the next child plus horizontal
 * spacing no longer fits the remaining width, with vertical spacing between rows. onMeasure
 * measures every child first. For any axis not fixed exactly, it then swaps the spec size for a
 * wrap size: computeWidth sums a single row capped at the available width, and computeHeight
 * replays the row wrapping to total the row heights. layoutChildren repeats the same wrapping rule
 * on the final measured width, so computeHeight and layoutChildren must change together or the
 * measured height and the placed rows will disagree.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.mfstudy.R;

public class AutoLinearLayout extends ViewGroup {

    //水平方向的间距
    private int horizontalSpacing;
    //垂直方向的间距
    private int verticalSpacing;

    private Context context;

    public AutoLinearLayout(Context context) {
        this(context, null);
        this.context = context;
    }

    public AutoLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Spacing is read by index from the first two attributes of the AutoLinearLayout styleable. It
     * defaults to 0 when an attribute is absent or no attribute set is given, and negative values
     * are clamped to 0.
     */
    public AutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoLinearLayout);
            horizontalSpacing = typedArray.getDimensionPixelOffset(0, 0);
            verticalSpacing = typedArray.getDimensionPixelOffset(1, 0);
            typedArray.recycle();

            if (horizontalSpacing < 0) {
                horizontalSpacing = 0;
            }
            if (verticalSpacing < 0) {
                verticalSpacing = 0;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measureSize = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            // Children are measured against this view's own specs, so their measured sizes are
            // ready before computeWidth and computeHeight read them.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // Only AT_MOST or UNSPECIFIED widths are replaced; the new spec keeps the original mode,
        // and for AT_MOST the base measure then takes the computed size.
        if (widthMode != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(computeWidth(measureSize), widthMode);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Height is computed against the width from the incoming spec, even when the width
            // spec was just shrunk to a wrap size.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(computeHeight(measureSize), heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置ViewGroup的Width
     */
    private int computeWidth(int measureWidth) {
        final int count = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int measureWrapWidth = paddingLeft + paddingRight;


        // Sums widths and spacings as if every child sat in one row, stopping at the available
        // width: with no padding, 300 px available and 100 px children with 10 px spacing, the sum
        // goes 100, 210, then 320 and is cut to 300.
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                measureWrapWidth += horizontalSpacing;
            }
            final View childView = getChildAt(i);
            measureWrapWidth += childView.getMeasuredWidth();
            if (measureWrapWidth >= measureWidth) {
                measureWrapWidth = measureWidth;
                break;
            }
        }
        return measureWrapWidth;
    }

    /**
     * 设置ViewGroup的Height
     */
    private int computeHeight(int measureWidth) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int measureWidthLine = measureWidth - paddingLeft - paddingRight;

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int measureWrapHeight = paddingTop + paddingBottom;

        //记录每行可用尺寸
        int measureRemainWidth = measureWidthLine;
        int childMeasureHeight = 0;
        int rowChildCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View childView = getChildAt(i);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            // A child needs its width plus one spacing unless it is the very first child. When
            // that exceeds what is left in the row, the closed row's tallest height is added, with
            // vertical spacing before it except at the first child, and a fresh row begins.
            final int childWidthActual = i == 0 ? childWidth : childWidth + horizontalSpacing;
            if (measureRemainWidth < childWidthActual) {
                if (i > 0) {
                    measureWrapHeight += verticalSpacing;
                }
                measureWrapHeight += childMeasureHeight;
                childMeasureHeight = 0;
                measureRemainWidth = measureWidthLine;
                rowChildCount = 0;
            }
            rowChildCount++;
            //第一个元素和其他元素相差一个间距尺寸
            final int childWidthEndActual = rowChildCount == 1 ? childWidth : childWidth + horizontalSpacing;
            // Worked trace with a 300 px line, 10 px spacing and three 100 px children of heights
            // 40, 50 and 30: the first two leave 90 px, the third needs 110 and wraps, so the
            // result is padding + 50 + verticalSpacing + 30.
            measureRemainWidth -= childWidthEndActual;
            childMeasureHeight = Math.max(childMeasureHeight, childHeight);
        }
        //最后一行的高度
        measureWrapHeight += childMeasureHeight;
        return measureWrapHeight;
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // The position arguments are ignored: children are placed from this view's own padding
        // using its measured width.
        layoutChildren();
    }

    /**
     * 布局子View
     */
    private void layoutChildren() {
        int count = getChildCount();
        int startX = getPaddingLeft();
        int startY = getPaddingTop();
        int measureWidth = getMeasuredWidth();
        //每行布局View的总宽度值
        int measureWidthLine = measureWidth - getPaddingRight() - getPaddingLeft();
        //可用宽度值
        int measureRemainWidth = measureWidthLine;
        //每行布局View的最大Height值
        int childMeasureHeight = 0;
        //每行布局View的数量
        int rowChildCount = 0;
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            final int childWidth = childView.getMeasuredWidth();
            final int childHeight = childView.getMeasuredHeight();
            final int childWidthActual = i == 0 ? childWidth : childWidth + horizontalSpacing;
            if (measureRemainWidth < childWidthActual) {
                //第一行和后面一行之间的纵向间距
                if (i > 0) {
                    startY += verticalSpacing;
                }
                startY += childMeasureHeight;
                startX = getPaddingLeft();
                measureRemainWidth = measureWidthLine;
                rowChildCount = 0;
                childMeasureHeight = 0;
            }
            rowChildCount++;
            //第一个元素和其他元素相差一个间距尺寸
            final int childWidthEndActual = rowChildCount == 1 ? childWidth : childWidth + horizontalSpacing;

            childMeasureHeight = Math.max(childMeasureHeight, childHeight);
            // startX is advanced before the child is laid out, so the child fills the last
            // childWidth pixels of its step and any spacing lies to its left: with no padding and
            // 10 px spacing, a second 100 px child spans 110 to 210.
            startX += childWidthEndActual;
            childView.layout(startX - childWidth, startY, startX, startY + childHeight);
            measureRemainWidth -= childWidthEndActual;
        }
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    /**
     * The new value is not clamped and takes effect on this view's next measure and layout pass;
     * the setter itself requests neither.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
