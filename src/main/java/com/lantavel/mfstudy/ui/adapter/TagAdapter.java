/*
 * Feeds a flow layout with text tags. Each tag becomes a freshly inflated view of the given
 * layout, with the text in its tv_title. A tap reports the tag and its position to the optional
 * listener.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.hb.dialog.R;
import com.lantavel.mfstudy.ui.widget.flowLayout.FlowAdapter;

import java.util.ArrayList;

public class TagAdapter extends FlowAdapter {

    private OnItemClickListener listener;
    private ArrayList<String> tags = new ArrayList<>();
    private Context context;
    private int itemLayout;

    public TagAdapter(Context context, @LayoutRes int layoutId) {
        this.context = context;
        itemLayout = layoutId;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the given strings into the adapter's own list, so later changes to the caller's list
     * have no effect until setTags is called again.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public View getView(final int position) {
        // A new view is inflated on every call and none is reused, so the layout must contain
        // tv_title.
        View view = View.inflate(context, itemLayout, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(tags.get(position));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(tags.get(position), position);
                }
            }
        });

        return view;
    }
}
