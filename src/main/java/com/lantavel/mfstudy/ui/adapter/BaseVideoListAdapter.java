/*
 * A base RecyclerView adapter for lists of PlayerSource items. Its only binding work is loading
 * each item's first-frame image into the holder's cover image and sizing that image to the screen.
 * Subclasses supply the holder, which exposes its views through abstract getters. The screen size
 * is read once at construction and decides whether the image fills the container height or fits
 * the screen width. Each holder keeps its current Glide target, so a rebind clears the earlier
 * load before starting a new one.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.lantavel.mfstudy.library_common.util.BitmapUtils;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.ui.widget.player.PlayerSource;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoListAdapter<VH extends BaseVideoListAdapter.BaseHolder, T extends PlayerSource>
        extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected List<T> items;
    /**
     * Screen width and height in pixels, captured in the constructor and never updated afterwards.
     */
    private Point screenSize = new Point();

    public BaseVideoListAdapter(Context context) {
        // Starts with an empty mutable list, so setItems can clear and refill it.
        this(context, new ArrayList<>());
    }

    public BaseVideoListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenSize.x = dm.widthPixels;
        screenSize.y = dm.heightPixels;
    }

    public void loadFirstFrame(VH holder, int position) {
        String url = items.get(position).getFirstFrame();
        ImageView previewImage = holder.getCoverImage();
        // Clearing the earlier target keeps a slow load for the item this holder showed before
        // from later landing on the reused view.
        if (holder.coverTarget != null) {
            Glide.with(context).clear(holder.coverTarget);
        }
        ImageLoader.with(context)
                .load(url)
                .placeholder(android.R.color.black)
                .thumbnail(0.1f)
                .into(holder.coverTarget = new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                        // Ratios are width over height, so a 9:16 portrait frame gives 0.5625 and
                        // the test window is 0.5625 plus or minus 0.01.
                        float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
                        float screenRatio = (float) screenSize.x / screenSize.y;
                        // Frames close to 9:16 on screens taller than that fill the container height
                        if (imageRatio <= 0.5725 && imageRatio >= 0.5525 && screenRatio < 0.5525) {
                            // In a 2000 px tall container, a 1080x1920 frame gets width 2000 *
                            // 1080 / 1920 = 1125 px, which can exceed the screen width.
                            float parentHeight = holder.getContainer().getHeight();
                            float imageWidth = parentHeight * bitmap.getWidth() / bitmap.getHeight();
                            ViewGroup.LayoutParams params = previewImage.getLayoutParams();
                            params.width = (int) imageWidth;
                            params.height = (int) parentHeight;
                            previewImage.setLayoutParams(params);
                        } else {
                            // On a 1080 px wide screen, a 1920x1080 frame gets height 1080 * 1080
                            // / 1920 = 607 px after truncation.
                            float imageWidth = (float) screenSize.x;
                            ViewGroup.LayoutParams params = previewImage.getLayoutParams();
                            float imageHeight = bitmap.getHeight() * imageWidth / bitmap.getWidth();
                            params.width = (int) imageWidth;
                            params.height = (int) imageHeight;
                            previewImage.setLayoutParams(params);
                        }
                        // The image is set by hand because the custom target, not the view,
                        // receives the loaded drawable.
                        previewImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Copies into the existing list instead of replacing it, so the list passed to the constructor
     * or returned by getItems sees the change; that list must therefore be mutable.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the screen only after a
     * notify call.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        loadFirstFrame(holder, position);
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {

        /**
         * Glide target of the latest cover load for this holder; it is null until the first bind.
         */
        com.bumptech.glide.request.target.CustomTarget<Drawable> coverTarget;

        public BaseHolder(View itemView) {
            super(itemView);
        }

        public abstract ImageView getCoverImage();

        public abstract ImageView getPlayButton();

        public abstract TextView getTitleView();

        public abstract TextView getDurationView();

        public abstract ImageView getPreviewImage();

        public abstract ViewGroup getContainer();
    }
}
