package com.lantavel.mfstudy.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Gives every item the same spacing on each side, in pixels, read from the map keys
 * top_decoration, bottom_decoration, left_decoration and right_decoration; missing keys mean 0.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The map is held, not copied, so later changes to it apply at the next layout pass.
     */
    private final HashMap<String, Integer> spaces;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaces) {
        this.spaces = spaces;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Every position, first and last included, gets the same offsets. Two adjacent items are
        // therefore separated by the sum of their facing sides.
        outRect.set(space("left_decoration"), space("top_decoration"),
                space("right_decoration"), space("bottom_decoration"));
    }

    private int space(String key) {
        Integer value = spaces.get(key);
        return value == null ? 0 : value;
    }
}
