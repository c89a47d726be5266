package com.lantavel.mfstudy.ui.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounded-rectangle outline over the whole view; with clipToOutline it rounds the view's corners.
 */
public class RoundCornerOutline extends ViewOutlineProvider {

    private final int radius;

    public RoundCornerOutline(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Uses the view's size at the time the outline is asked for. The radius is in pixels.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
