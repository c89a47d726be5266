package com.lantavel.mfstudy.ui.widget.DatePicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Item views of a WheelView: each item inflated from itemResource with its text in the view
 * itemTextResource, sized selectedTextSize (sp) at currentIndex and normalTextSize elsewhere.
 * Every text view it hands out is kept in getItemViews so callers can restyle them.
 */
public abstract class TextWheelAdapter {

    protected Context context;
    private final int itemResource;
    private final int itemTextResource;
    /**
     * Fixed at construction, so the selected size stays on this index as the wheel moves.
     */
    private final int currentIndex;
    private final int selectedTextSize;
    private final int normalTextSize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected TextWheelAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                               int selectedTextSize, int normalTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.selectedTextSize = selectedTextSize;
        this.normalTextSize = normalTextSize;
    }

    public abstract int getItemCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * A null cachedView inflates a new item; otherwise cachedView is filled again.
     */
    public View getView(int index, View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        // findViewById also matches the root itself when it carries the id.
        TextView textView = view.findViewById(itemTextResource);
        // Each text view is listed once even when a cachedView is filled again. The list grows
        // with every new inflation and is never trimmed.
        if (!itemViews.contains(textView)) {
            itemViews.add(textView);
        }
        CharSequence text = getItemText(index);
        // A null text is shown as empty.
        textView.setText(text == null ? "" : text);
        // The int sizes are taken as sp.
        textView.setTextSize(index == currentIndex ? selectedTextSize : normalTextSize);
        return view;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }
}
