/*
 * Overrides the two selection hooks of SimplePagerTitleView: a selected tab takes the selected
 * colour, a bold typeface and a 1.15 scale, and a deselected tab goes back to the normal colour,
 * the default typeface and scale 1.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Tab title that turns bold and a little larger while selected.
 */
public class SelectBigPagerTitleView extends SimplePagerTitleView {

    private static final float SELECTED_SCALE = 1.15f;

    public SelectBigPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
        setTypeface(Typeface.DEFAULT_BOLD);
        // Scaling changes only how the title is drawn, not its measured width, so neighbouring
        // tabs do not shift.
        setScaleX(SELECTED_SCALE);
        setScaleY(SELECTED_SCALE);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
        setTypeface(Typeface.DEFAULT);
        setScaleX(1f);
        setScaleY(1f);
    }
}
