/*
 * Feeds short videos to a RecyclerView, with an optional notification row at position 0 while
 * notifyData is set. When that header exists, adapter position p shows videos[p - 1]; methods
 * taking adapter positions apply this offset. Videos are set or appended, per-video state such as
 * likes, reply count and play info is changed in place, and only the affected row is refreshed.
 * VideoViewHolder sizes the thumbnail from the video's own dimensions, shows an optional featured
 * comment and reports taps with adapter positions through ListActionListener. The final video row
 * shows a bottom marker while hasMore is true.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean;
import com.lantavel.mfstudy.model.bean.ShortVideoListBean;
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean;
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean;

import java.util.ArrayList;

public class ShortVideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private ArrayList<ShortVideoListBean.DataBean> videos;
    /**
     * When non-null, adds the header row at position 0 and shifts every video row down by one.
     */
    private ShortVideoNotifyBean.DataBean notifyData;
    private Context context;
    private ListActionListener listener;
    private final int TYPE_NOTIFY = 0x1;
    private final int TYPE_VIDEO = 0x2;
    /**
     * Widest thumbnail in pixels: screen width less 40dp, converted by DensityUtils; computed once
     * in the constructor.
     */
    private int itemWidth = 0;
    /**
     * Set by the caller; when true the final video row shows the bottom marker on its next bind.
     */
    private boolean hasMore = false;

    /**
     * Positions passed to these callbacks are adapter positions, so they include the header row
     * when one is shown.
     */
    public interface ListActionListener {
        void onVideoClick(ShortVideoListBean.DataBean d);
        void onCommentsClick(int position);
        void onLikeClick(ShortVideoListBean.DataBean d, int position);
        void onCommentLikeClick(ShortVideoCommentListBean.Comment c, int position);
        void onShareClick(ShortVideoListBean.DataBean d, int position);
        void onMoreClick(ShortVideoListBean.DataBean d, int position);
        void onNotifyClick();
    }

    public ShortVideoListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Pixel width of the default display, taken once, so the thumbnail width stays as it was
        // when the adapter was created.
        int width = wm.getDefaultDisplay().getWidth();
        itemWidth = width - DensityUtils.dp2px(context, 40.0f);
    }

    public void setListener(ListActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list; null leaves only the header row, if any.
     */
    public void setVideos(ArrayList<ShortVideoListBean.DataBean> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, creating it first when no list was set.
     */
    public void addVideos(ArrayList<ShortVideoListBean.DataBean> videos) {
        if (this.videos == null) {
            this.videos  = new ArrayList<>();
        }
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void setHasMore(boolean b) {
        hasMore = b;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Finds the first video whose id matches and adds one reply, e.g. "7" becomes "8", then
     * refreshes its row shifted past the header. An empty or non-numeric count is left as stored
     * and returned unchanged, since the parse error is swallowed. "0" is returned when no video
     * matches.
     */
    public String incrementReplies(String videoId) {
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                ShortVideoListBean.DataBean bean = videos.get(i);
                if (bean.getId() != null && bean.getId().equals(videoId)) {
                    try {
                        if (!TextUtils.isEmpty(bean.getReplies())) {
                            bean.setReplies(""+(Integer.parseInt(bean.getReplies())+1));
                            notifyItemChanged(hasNotifyData() ? i+1 : i);
                        }
                    }
                    catch (Exception e) {
                    }
                    return bean.getReplies();
                }
            }
        }

        return "0";
    }

    public void setNotifyData(ShortVideoNotifyBean.DataBean notifyData) {
        // Adding or removing the header shifts every row, so the whole list is refreshed.
        this.notifyData = notifyData;
        notifyDataSetChanged();
    }

    public boolean hasNotifyData() {
        return notifyData != null;
    }

    /**
     * key "0" updates the video's own like and key "1" its featured comment; other keys only
     * refresh the row. A like of "0" removes one like and any other value adds one; a null like
     * leaves counts unchanged. Example: adapterPos 3 with a header updates videos[2].
     */
    public void updateLike(String like, String key, int adapterPos) {
        int videoPos = hasNotifyData() ? adapterPos - 1 : adapterPos;
        ShortVideoListBean.DataBean d = videos.get(videoPos);
        if (key.equals("0")) {
            if (like != null) {
                d.set_like(like);
                if (like.equals("0")) {
                    d.setLikes(""+(Integer.parseInt(d.getLikes())-1));
                }
                else {
                    d.setLikes(""+(Integer.parseInt(d.getLikes())+1));
                }
            }
        }
        else if (key.equals("1")) {
            if (like != null) {
                d.getComment().set_like(like);
                if (like.equals("0")) {
                    d.getComment().setLikes(""+(Integer.parseInt(d.getComment().getLikes())-1));
                }
                else {
                    d.getComment().setLikes(""+(Integer.parseInt(d.getComment().getLikes())+1));
                }
            }
        }

        notifyItemChanged(adapterPos);
    }

    /**
     * Attaches play info to the first video whose video_key matches and refreshes that row,
     * shifted past the header. Nothing happens when no video matches or no list is set.
     */
    public void setPlayInfo(ShortVideoPlayInfoBean.DataBean d) {
        int position = -1;
        if (videos != null) {
            for (int i = 0; i < videos.size(); i++) {
                ShortVideoListBean.DataBean b = videos.get(i);
                if (b.getVideo_key() != null && b.getVideo_key().equals(d.getVideo_key())) {
                    b.setSign(d);
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                if (notifyData == null) {
                    notifyItemChanged(position);
                }
                else {
                    notifyItemChanged(position+1);
                }
            }
        }
    }

    /**
     * The argument is treated as an adapter position: with a header, position 1 returns videos[0].
     */
    public ShortVideoListBean.DataBean getVideo(int videoPosition) {
        if (notifyData == null) {
            return videos.get(videoPosition);
        }

        return videos.get(videoPosition - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (notifyData != null && position == 0) {
            return TYPE_NOTIFY;
        }
        return TYPE_VIDEO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NOTIFY: {
                View convertView = inflater.inflate(R.layout.item_short_video_notify, parent, false);
                return new NotifyViewHolder(convertView);
            }
            case TYPE_VIDEO: {
                View convertView = inflater.inflate(R.layout.item_short_video, parent, false);
                return new VideoViewHolder(convertView);
            }
            default: {
                View convertView = inflater.inflate(R.layout.item_short_video, parent, false);
                return new VideoViewHolder(convertView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The final video alone gets the last flag, and only while hasMore is true. Without a
        // header it sits at position size - 1; with one it sits at position size. Example: 5
        // videos plus a header puts the marker on position 5.
        switch (getItemViewType(position)) {
            case TYPE_NOTIFY: {
                ((NotifyViewHolder)holder).bind(context, notifyData, listener);
                break;
            }
            case TYPE_VIDEO: {
                final VideoViewHolder videoViewHolder = ((VideoViewHolder)holder);
                final int tatalVideoSize = videos.size();
                if (notifyData == null) {
                    videoViewHolder.bind(context, videos.get(position), hasMore && position + 1 == tatalVideoSize, itemWidth, listener);
                }
                else {
                    videoViewHolder.bind(context, videos.get(position - 1), hasMore && position == tatalVideoSize, itemWidth, listener);
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The header counts as a row even when there are no videos, so it can show alone.
        int count = videos == null ? 0 : videos.size();
        if (notifyData == null) {
            return count;
        }
        return count+1;
    }

    /**
     * Number of videos only, leaving out the header row.
     */
    public int getVideoCount() {
        return videos == null ? 0 : videos.size();
    }

    private static class NotifyViewHolder extends RecyclerView.ViewHolder {

        final View rootView;

        NotifyViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
        }

        /**
         * Shows the new-message count and avatar; a tap anywhere in lv_msg calls onNotifyClick.
         */
        public void bind(Context context, ShortVideoNotifyBean.DataBean d, final ListActionListener listener) {
            if (d != null) {
                TextView msg = rootView.findViewById(R.id.tv_msg);
                msg.setText(d.getCount()+"条新消息");
                ImageView avter = rootView.findViewById(R.id.iv_avter);
                ImageLoader.with(context).load(d.getAvatar()).into(avter);

                rootView.findViewById(R.id.lv_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onNotifyClick();
                        }
                    }
                });
            }
        }

    }

    private static class VideoViewHolder extends RecyclerView.ViewHolder {

        final View rootView;

        VideoViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
        }

        /**
         * itemWidth is a local copy, so narrowing it for portrait videos doesn't affect other
         * rows. Every view state and listener is set again on each bind because holders are
         * recycled.
         */
        public void bind(Context context, final ShortVideoListBean.DataBean d, boolean last, int itemWidth, final ListActionListener listener) {
            if (d != null) {
                ImageView thumb = rootView.findViewById(R.id.iv_thumb);

                int itemHeight = 0;
                int w = 0;
                int h = 0;
                // A missing or non-numeric width or height leaves that side at 0, which hides the
                // thumbnail.
                try {
                    w = Integer.parseInt(d.getWidth());
                    h = Integer.parseInt(d.getHeight());
                }
                catch (Exception e) {

                }
                if (w > 0 && h > 0) {
                    // Landscape uses the full width, e.g. 960 wide with a 1920x1080 video gives
                    // height 960 * 1080 / 1920 = 540. Portrait and square use two thirds of the
                    // width, e.g. 720x1280 gives 640 wide and 640 * 1280 / 720 = 1137 high in
                    // integer division.
                    if (w > h) {
                        itemHeight = itemWidth * h / w;
                    }
                    else {
                        itemWidth = 2 * itemWidth / 3;
                        itemHeight = itemWidth * h / w;
                    }

                    thumb.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = thumb.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemHeight;
                    thumb.setLayoutParams(params);
                    Glide.with(context).load(d.getLogo())
                            .apply(new RequestOptions().transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                    new RoundedCorners(DensityUtils.dp2px(context, 4.0f))}))
                            .placeholder(R.mipmap.ic_thumb_default).into(thumb);
                } else {
                    thumb.setVisibility(View.GONE);
                }

                TextView tag = rootView.findViewById(R.id.tv_tag);
                tag.setText(""+d.getTags());
                TextView title = rootView.findViewById(R.id.tv_content);
                title.setText(""+d.getTitle());
                TextView like = rootView.findViewById(R.id.tv_like);
                like.setText(""+d.getLikes());
                TextView pl = rootView.findViewById(R.id.tv_pl);
                pl.setText(""+d.getReplies());

                ImageView likeIcon = rootView.findViewById(R.id.iv_like);
                if(d.isLike()){
                    ImageLoader.with(context).load(R.mipmap.ic_like_sel).into(likeIcon);
                }else{
                    ImageLoader.with(context).load(R.mipmap.ic_like).into(likeIcon);
                }

                ShortVideoCommentListBean.Comment c = d.getComment();
                // The featured comment block shows only when the comment and its id are present;
                // its like tap reports the comment with this row's adapter position.
                if(c != null && c.getId() != null){
                    rootView.findViewById(R.id.lv_comment_content).setVisibility(View.VISIBLE);
                    ImageView avter = rootView.findViewById(R.id.iv_avter);
                    ImageLoader.with(context).load(c.getAvatar()).placeholder(R.mipmap.new_user).into(avter);
                    TextView name = rootView.findViewById(R.id.tv_name);
                    name.setText(""+c.getUsername());
                    TextView content = rootView.findViewById(R.id.tv_comment_content);
                    content.setText(""+c.getContent());
                    TextView cLikes = rootView.findViewById(R.id.tv_like_count);
                    cLikes.setText(""+c.getLikes());

                    final ImageView cLike = rootView.findViewById(R.id.iv_comment_like);
                    if(c.isLike()){
                        ImageLoader.with(context).load(R.mipmap.ic_like_sel).into(cLike);
                    }else{
                        ImageLoader.with(context).load(R.mipmap.ic_like).into(cLike);
                    }

                    cLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onCommentLikeClick(c, getAdapterPosition());
                            }
                        }
                    });
                }else{
                    rootView.findViewById(R.id.lv_comment_content).setVisibility(View.GONE);
                }

                // Marks the end of the loaded list while more videos can be fetched.
                if (last) {
                    rootView.findViewById(R.id.tvBottom).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.tvBottom).setVisibility(View.GONE);
                }

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onVideoClick(d);
                        }
                    }
                });

                rootView.findViewById(R.id.lv_like).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onLikeClick(d, getAdapterPosition());
                        }
                    }
                });

                rootView.findViewById(R.id.lv_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onMoreClick(d, getAdapterPosition());
                        }
                    }
                });

                rootView.findViewById(R.id.lv_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            listener.onShareClick(d, getAdapterPosition());
                        }
                    }
                });

                rootView.findViewById(R.id.lv_pl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Only the adapter position is passed, so the caller resolves the
                            // video through getVideo, which handles the header offset.
                            listener.onCommentsClick(getAdapterPosition());
                        }
                    }
                });
            }
        }

    }

}
