/*
 * Fills emoji grid cells: each item is a drawable resource id that bindView sets on the image view
 * of the item_emoji layout.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.lantavel.mfstudy.R;

public class EmojiAdapter extends ObjectArrayAdapter<Integer> {

    public EmojiAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(ItemHolder holder, int position) {
        ImageView imageView = holder.findView(R.id.id_item_emoji);
        // Each value in items must name a drawable resource.
        imageView.setImageResource(items[position]);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_emoji;
    }
}
