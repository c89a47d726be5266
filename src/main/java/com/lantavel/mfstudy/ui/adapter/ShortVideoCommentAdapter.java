/*
 * Holds top-level comments and their replies in one flat list for a RecyclerView, with each reply
 * placed directly after its parent. addPage appends pages of top-level comments, addComment
 * inserts a new comment or reply, appendSubComments splices a fetched page of replies after the
 * replies a parent already shows, and updateLikeStatus adjusts like counts in place. The last flag
 * marks the final row of a thread; that row shows the divider and an expand link, and it carries
 * the page number and remaining reply count that the link reports. Taps go back to the caller
 * through CommentActionListener.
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
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean;

import java.util.ArrayList;

public class ShortVideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Callbacks fired from row taps; the adapter only reports the tap, and the caller loads data
     * and then feeds results back through addPage, addComment, appendSubComments or
     * updateLikeStatus.
     */
    public interface CommentActionListener {
        void onReplyClick(String username, String parentCommentId, String inputTipId);
        void onLikeClick(String commentId, String like, int adapterPos);
        void onExpandReplies(String commentId, int page);
    }

    private LayoutInflater inflater;
    /**
     * Flat display list indexed by adapter position; replies sit right after their parent. After
     * the first page it is the list returned by that page's getData().
     */
    private ArrayList<ShortVideoCommentListBean.Comment> comments;
    /**
     * Paging state from the first loaded page; later pages copy their total, current, last and num
     * onto this object.
     */
    private ShortVideoCommentListBean.DataBean pageData;
    private ShortVideoCommentAdapter.CommentActionListener listener;
    private final int TYPE_COMMENT = 0x1;
    private final int TYPE_SUB_COMMENT = 0x2;

    public ShortVideoCommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(ShortVideoCommentAdapter.CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Drops all rows and paging state, so the next addPage is handled as a first page.
     */
    public void clear() {
        pageData = null;
        comments = null;
        notifyDataSetChanged();
    }

    /**
     * Returns 0 when no page is loaded or last is null; a non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getLastPage() {
        if (pageData != null && pageData.getLast() != null) {
            return Integer.parseInt(pageData.getLast());
        }
        return 0;
    }

    /**
     * A null or empty page is ignored entirely, paging fields included. Every fetched top-level
     * comment is marked last because none of them shows replies yet, so each ends its own thread
     * and can show its divider and expand link.
     */
    public void addPage(ShortVideoCommentListBean.DataBean bean) {
        if (bean != null && bean.getData() != null && bean.getData().size() > 0) {
            for (ShortVideoCommentListBean.Comment c : bean.getData()) {
                c.setLast(true);
            }
            if (pageData == null) {
                pageData = bean;
                comments = pageData.getData();
            }
            else {
                pageData.setTotal(bean.getTotal());
                pageData.setCurrent(bean.getCurrent());
                pageData.setLast(bean.getLast());
                pageData.setNum(bean.getNum());
                if (comments == null) {
                    comments = bean.getData();
                }
                else {
                    comments.addAll(bean.getData());
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null parentId prepends c as a top-level comment. Otherwise the first row whose id equals
     * parentId is the parent; if none matches, nothing changes. The reply goes to index + 1,
     * directly under the parent, e.g. parent at row 3 gives the reply row 4.
     */
    public void addComment(ShortVideoCommentListBean.Comment c, String parentId) {
        if (parentId == null) {
            if (comments == null) {
                comments = new ArrayList<>();
            }
            comments.add(0, c);
            notifyDataSetChanged();
        }
        else {
            ShortVideoCommentListBean.Comment parent = null;
            int index = -1;
            for (int i = 0; comments != null && i  < comments.size(); i++) {
                parent = comments.get(i);
                if (parent.getId() != null && parent.getId().equals(parentId)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                parent = comments.get(index);
                // The parent no longer ends its thread, so its divider and expand link move to a
                // reply row.
                parent.setLast(false);
                c.setParentCommentID(parent.getId());
                ShortVideoCommentListBean.DataBean dataBean = parent.getSubCommentList();
                if (dataBean != null) {
                    ArrayList<ShortVideoCommentListBean.Comment> subComments = dataBean.getData();
                    if (subComments != null) {
                        subComments.add(0, c);
                    }
                }
                else {
                    ArrayList<ShortVideoCommentListBean.Comment> subComments = new ArrayList<>();
                    c.setLast(true);
                    c.setPage(1);

                    if (TextUtils.isEmpty(parent.getReplies())) {
                        c.setReplies("0");
                    }
                    else {
                        c.setReplies(parent.getReplies());
                    }
                    subComments.add(c);
                    parent.setSubCommentList(new ShortVideoCommentListBean.DataBean("1", "1", "1", "1",
                            "", "1", subComments));
                }
                comments.add(index + 1, c);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Nothing happens when there are no rows, the page is null or empty, or no row has the id
     * parentId. The fetched replies are linked to the parent and merged into its sub list. They
     * are then inserted after the parent and the replies it already shows.
     */
    public void appendSubComments(ShortVideoCommentListBean.DataBean bean, String parentId) {
        if (comments == null || comments.size() <= 0 || bean == null || bean.getData() == null || bean.getData().size() <= 0) {
            return;
        }

        ShortVideoCommentListBean.Comment parent = null;
        int index = -1;
        for (int i = 0; i  < comments.size(); i++) {
            parent = comments.get(i);
            if (parent.getId() != null && parent.getId().equals(parentId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            parent = comments.get(index);
            int oldCount = 0;
            parent.setLast(false);

            int size = bean.getData().size();
            for (int i = 0; i < size; i++) {
                bean.getData().get(i).setParentCommentID(parent.getId());
            }
            // With no sub list the fetched page becomes it; otherwise its paging fields are copied
            // and its replies appended. The previous final reply loses its last flag, and oldCount
            // records how many replies were already shown.
            ShortVideoCommentListBean.DataBean dataBean = parent.getSubCommentList();
            if (dataBean == null) {
                parent.setSubCommentList(bean);
            }
            else {
                dataBean.setTotal(bean.getTotal());
                dataBean.setCurrent(bean.getCurrent());
                dataBean.setLast(bean.getLast());
                dataBean.setNum(bean.getNum());
                ArrayList<ShortVideoCommentListBean.Comment> subComments = dataBean.getData();
                if (subComments != null) {
                    oldCount = subComments.size();
                    subComments.get(oldCount - 1).setLast(false);
                    subComments.addAll(bean.getData());
                }
            }
            // the last loaded sub comment carries the paging state and the count of replies still to load
            bean.getData().get(size - 1).setLast(true);
            // Each expansion advances the parent's page, and the new last row stores it for the
            // next onExpandReplies call, e.g. page 1 becomes 2.
            parent.setPage(parent.getPage() + 1);
            bean.getData().get(size - 1).setPage(parent.getPage());

            dataBean = parent.getSubCommentList();
            if (TextUtils.isEmpty(parent.getReplies())) {
                bean.getData().get(size - 1).setReplies("0");
            }
            else {
                // Remaining count is total replies minus replies now loaded, e.g. replies "10"
                // with 3 shown and 3 fetched gives 10 - 6 = 4.
                bean.getData().get(size - 1).setReplies("" + (Integer.parseInt(parent.getReplies()) - dataBean.getData().size()));
            }
            // Replies already shown occupy the rows after the parent, e.g. parent at row 2 with 3
            // replies puts the new ones at row 6.
            comments.addAll(index + oldCount + 1, bean.getData());

            notifyDataSetChanged();
        }
    }

    /**
     * adapterPos indexes comments directly because this list has no header row. A like of "0"
     * removes one like and any other value adds one; an empty count becomes "0" or "1". Positions
     * past the end are ignored.
     */
    public void updateLikeStatus(String like, int adapterPos) {
        if (comments != null && comments.size() > adapterPos) {
            ShortVideoCommentListBean.Comment comment = comments.get(adapterPos);
            comment.set_like(like);
            if (like.equals("0")) {
                if (!TextUtils.isEmpty(comment.getLikes())) {
                    comment.setLikes(""+(Integer.parseInt(comment.getLikes()) - 1));
                }
                else {
                    comment.setLikes("0");
                }
            }
            else {
                if (!TextUtils.isEmpty(comment.getLikes())) {
                    comment.setLikes(""+(Integer.parseInt(comment.getLikes()) + 1));
                }
                else {
                    comment.setLikes("1");
                }
            }
            notifyItemChanged(adapterPos);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts use the same holder, and bind looks up the same view ids in either one;
        // unknown types fall back to the top-level layout.
        switch (viewType) {
            case TYPE_COMMENT: {
                View convertView = inflater.inflate(R.layout.item_video_comment, parent, false);
                return new CommentViewHolder(convertView);
            }
            case TYPE_SUB_COMMENT: {
                View convertView = inflater.inflate(R.layout.item_video_comment_sub, parent, false);
                return new CommentViewHolder(convertView);
            }
            default: {
                View convertView = inflater.inflate(R.layout.item_video_comment, parent, false);
                return new CommentViewHolder(convertView);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((CommentViewHolder)holder).bind(context, comments.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose comment reports isChildView use the reply layout, all others the top-level
        // layout.
        if (comments.get(position).isChildView()) {
            return TYPE_SUB_COMMENT;
        }
        return TYPE_COMMENT;
    }

    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        final View rootView;

        CommentViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
        }

        /**
         * Holders are recycled, so every view state and click listener is set again on each bind.
         * A null comment leaves the previous content in place.
         */
        public void bind(Context context, final ShortVideoCommentListBean.Comment comment, final CommentActionListener listener) {
            if (comment != null) {
                ImageView avter = rootView.findViewById(R.id.iv_avter);
                ImageLoader.with(context).load(comment.getAvatar()).placeholder(R.mipmap.new_user).into((avter));
                ImageView like = rootView.findViewById(R.id.iv_like);
                if(comment.isLike()){
                    ImageLoader.with(context).load(R.mipmap.ic_like_sel).into(like);
                }else{
                    ImageLoader.with(context).load(R.mipmap.ic_like).into(like);
                }
                TextView likes = rootView.findViewById(R.id.tv_like);
                likes.setText(""+comment.getLikes());

                TextView name = rootView.findViewById(R.id.tv_name);
                // Reply rows with parent info show the replier, the reply marker and the
                // replied-to user.
                if (comment.isChildView() && comment.getParent_info() != null) {
                    name.setText(comment.getUsername() + " 回复 " + comment.getParent_info().getParent_username());
                }
                else {
                    name.setText(""+comment.getUsername());
                }
                TextView content = rootView.findViewById(R.id.tv_content);
                content.setText(""+comment.getContent());
                TextView date = rootView.findViewById(R.id.tv_date);
                date.setText(""+comment.getTime());

                final TextView extend = rootView.findViewById(R.id.tv_extend);
                // Only a thread's final row shows the divider and, when its reply count is above
                // zero, the expand link.
                if (comment.isLast()) {
                    rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(comment.getReplies())) {
                        int replyCount = Integer.parseInt(comment.getReplies());
                        if (replyCount > 0) {
                            extend.setVisibility(View.VISIBLE);
                            extend.setText("展开"+replyCount+"条回复");
                            extend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(listener != null){
                                        // A top-level row expands its own replies; a reply row
                                        // expands its thread root via parent_id. Both pass the
                                        // page stored on this row.
                                        if (comment.getParent_info() == null) {
                                            listener.onExpandReplies(comment.getId(), comment.getPage());
                                        }
                                        else {
                                            listener.onExpandReplies(comment.getParent_info().getParent_id(), comment.getPage());
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            extend.setVisibility(View.GONE);
                        }
                    }
                    else {
                        extend.setVisibility(View.GONE);
                    }
                }
                else {
                    rootView.findViewById(R.id.divider).setVisibility(View.GONE);
                    extend.setVisibility(View.GONE);
                }

                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // The tap sends "1" with this holder's current adapter position, which
                            // updateLikeStatus uses to find the row.
                            listener.onLikeClick(comment.getId(), "1", getAdapterPosition());
                        }
                    }
                });

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null){
                            // Replying to a reply still threads under the root comment in
                            // parent_id, while the tapped row's id is passed as inputTipId.
                            // Top-level rows pass their own id for both.
                            if (comment.getParent_info() != null && !TextUtils.isEmpty(comment.getParent_info().getParent_id())) {
                                listener.onReplyClick(comment.getUsername(), comment.getParent_info().getParent_id(), comment.getId());
                            }
                            else {
                                listener.onReplyClick(comment.getUsername(), comment.getId(), comment.getId());
                            }
                        }
                    }
                });
            }
        }

    }

}
