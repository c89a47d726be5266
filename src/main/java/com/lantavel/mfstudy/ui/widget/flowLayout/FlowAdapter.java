/*
 * Remembers the FlowViewGroup it is attached to, so notifyDataChanged can rebuild it.
 */
package com.lantavel.mfstudy.ui.widget.flowLayout;

import android.view.View;

/**
 * Supplies the children of a FlowViewGroup; notifyDataChanged rebuilds them.
 */
public abstract class FlowAdapter {

    private FlowViewGroup flowView;

    public abstract int getCount();

    public abstract View getView(int position);

    public void notifyDataChanged() {
        if (flowView != null) {
            flowView.rebuild();
        }
    }

    /**
     * FlowViewGroup.setAdapter sets this, and clears it with null when another adapter replaces
     * this one.
     */
    void attach(FlowViewGroup view) {
        flowView = view;
    }
}
