/*
 * Binds short-video items into a RecyclerView whose rows show a title, a like icon and count, a
 * reply count, and like, comment and share areas. Clicks on those areas go to one
 * ItemActionListener, together with the item and position captured at bind time. updateLikeState
 * and incrementRepliesById parse the counts stored as strings on the items, rewrite them, and
 * optionally refresh only the changed row. VideoHolder passes some of its views to the base class
 * through the overridden getters.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.model.bean.ShortVideoBean;

public class ShortVideoPlayerAdapter extends BaseVideoListAdapter<ShortVideoPlayerAdapter.VideoHolder, ShortVideoBean.DataItem> {

    /**
     * This is optional; while it is null, taps on the action areas do nothing.
     */
    private ItemActionListener listener;

    public void setListener (ItemActionListener listener) {
        this.listener = listener;
    }

    public ShortVideoPlayerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_category_list, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final ShortVideoBean.DataItem item = items.get(position);

        // A null title clears the text so a recycled row does not keep the previous item's title.
        if (item.getTitle() != null) {
            holder.identifyText.setText(item.getTitle());
        } else {
            holder.identifyText.setText("");
        }

        // The like icon is reloaded on every bind, filled or plain according to the item's like
        // flag.
        if (item.isLike()) {
            ImageLoader.with(context)
                    .load(Integer.valueOf(R.mipmap.ic_like_sel))
                    .into(holder.likeIcon);
        } else {
            ImageLoader.with(context)
                    .load(Integer.valueOf(R.mipmap.ic_like))
                    .into(holder.likeIcon);
        }

        holder.likesText.setText(item.getLikes()+ "");
        holder.repliesText.setText(item.getReplies() +"");

        // The position is fixed when the row is bound, so the row must be rebound for the reported
        // index to follow later list changes.
        holder.likeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLikeClick(item, position);
                }
            }
        });

        holder.commentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(item, position);
                }
            }
        });

        holder.shareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(item, position);
                }
            }
        });

    }

    /**
     * Returns null instead of throwing when there is no list or the index is at or past the end.
     */
    public ShortVideoBean.DataItem getItem (int index) {
        if (items != null && items.size() > index) {
            return items.get(index);
        }

        return null;
    }

    /**
     * Sets the like flag and moves the stored like count by one. For example, likes "5" with
     * likeState "0" becomes "4", and with any other non-null value becomes "6". A null likeState
     * leaves the item untouched. index must be within the list and likes must parse as an int.
     * Returns the item, or null when there is no list.
     */
    public ShortVideoBean.DataItem updateLikeState (String likeState, int index, boolean notifyView) {
        if (items != null) {
            ShortVideoBean.DataItem item = items.get(index);
            if (likeState != null) {
                item.set_like(likeState);
                // 更新总点赞数量
                if (likeState.equals("0")) {
                    item.setLikes(Integer.parseInt(item.getLikes())-1 + "");
                } else {
                    item.setLikes(Integer.parseInt(item.getLikes())+1 + "");
                }
            }

            // Passing false for notifyView lets the caller change the data without redrawing the
            // row.
            if (notifyView) {
                notifyItemChanged(index);
            }

            return item;
        }

        return null;
    }

    /**
     * Finds the first item with the given id and adds one to its reply count, so "12" becomes
     * "13". It returns that item's index even when the count is empty or fails to parse and is
     * left unchanged. It returns -1 when no item matches or there is no list.
     */
    public int incrementRepliesById (String id, boolean notifyView) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                ShortVideoBean.DataItem item = items.get(i);
                if (item.getId() != null && item.getId().equals(id)) {
                    try {
                        if (!TextUtils.isEmpty(item.getReplies())) {
                            item.setReplies(Integer.parseInt(item.getReplies())+1 + "");
                            if (notifyView) {
                                notifyItemChanged(i);
                            }
                        }
                    } catch (Exception e) {
                    }
                    // This runs for the matching item whatever happened in the try block, so the
                    // search stops at the first match.
                    return i;
                }
            }

            return -1;
        }

        return -1;
    }

    /**
     * Looks up every child view once, when the holder is created, and the getters below hand a
     * subset of them to the base class.
     */
    public final class VideoHolder extends BaseVideoListAdapter.BaseHolder {

        private ImageView coverImage;
        private ImageView screenImage;
        private ViewGroup contentLayout;
        TextView identifyText;
        View likeArea;
        View commentArea;
        View shareArea;
        ImageView likeIcon;
        TextView likesText;
        ImageView iconImage;
        TextView repliesText;
        TextView extraText;
        ImageView moreIcon;

        VideoHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_cover);
            screenImage = itemView.findViewById(R.id.iv_screen);
            contentLayout = itemView.findViewById(R.id.sdl__content);

            identifyText = itemView.findViewById(R.id.tv_identify);
            likeArea = itemView.findViewById(R.id.layout_like_area);
            commentArea = itemView.findViewById(R.id.layout_comment_area);
            shareArea = itemView.findViewById(R.id.layout_share_area);
            likesText = itemView.findViewById(R.id.tv_likes);
            likeIcon = itemView.findViewById(R.id.iv_pwd_ctrl);

            repliesText = itemView.findViewById(R.id.tv_replies);
            extraText = itemView.findViewById(R.id.tv_extra);

            iconImage = itemView.findViewById(R.id.iv_icon);
            moreIcon = itemView.findViewById(R.id.iv_more);
        }

        @Override
        public ImageView getCoverImage() {
            return coverImage;
        }

        @Override
        public ViewGroup getContainer() {
            return contentLayout;
        }

        @Override
        public ImageView getPreviewImage() {
            return screenImage;
        }

        @Override
        public ImageView getPlayButton() {
            return likeIcon;
        }

        @Override
        public TextView getTitleView() {
            return likesText;
        }

        @Override
        public TextView getDurationView() {
            return repliesText;
        }
    }

    /**
     * Receives taps on a row's like, comment and share areas, with the bound item and its adapter
     * position.
     */
    public interface ItemActionListener {
        void onLikeClick (ShortVideoBean.DataItem item, int position);
        void onCommentClick (ShortVideoBean.DataItem item, int position);
        void onShareClick (ShortVideoBean.DataItem item, int position);
    }
}
