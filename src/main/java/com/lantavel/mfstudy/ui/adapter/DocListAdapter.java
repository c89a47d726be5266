/*
 * Shows a document list backed by one flat list of DocListBean.DataBean rows, where a row is
 * either a child document or a parent that can hold children. In display mode 2, parents render as
 * expandable chapters: tapping one inserts its child beans into the flat list right after it,
 * tapping again removes them, and the IndexListener is told which position to bring into view. In
 * other modes, parents render as plain subject rows that report taps to the DocItemListener.
 * Download state is copied onto the beans by applyDownloadStatus and updated one document at a
 * time by markDownloaded and markDownloadPaused, and child rows show open or download controls
 * from that state.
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
import com.lantavel.mfstudy.model.bean.DocListBean;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.util.ArrayList;
import java.util.List;

public class DocListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct.
     */
    private final int TYPE_CHAPTER = 1;
    private final int TYPE_CHILD = 2;
    private final int TYPE_SUBJECT = 3;

    private LayoutInflater inflater;
    private DocItemListener itemListener;
    /**
     * Flat row list, shared by reference with the caller of setItemsWithStatus; expanding and
     * collapsing chapters inserts and removes entries in it directly.
     */
    private ArrayList<DocListBean.DataBean> mData;
    /**
     * Told which position to show after a chapter is expanded or collapsed; it may stay null, and
     * then nothing is reported.
     */
    private IndexListener positionListener;
    /**
     * 2:章节条目, 其他:科目条目
     */
    private int displayMode;


    /**
     * Adapter的构造函数
     *
     * @param context     Context
     * @param displayMode 2:章节条目, 其他:科目条目
     */
    public DocListAdapter(Context context, int displayMode) {
        inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
    }

    public void setPositionListener(IndexListener listener) {
        this.positionListener = listener;
    }

    public void setItemListener(DocItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * 设置数据
     *
     * @param data          数据
     * @param downloadItems 下载项
     */
    public void setItemsWithStatus(ArrayList<DocListBean.DataBean> data, List<StudyFileInfoBean> downloadItems) {
        // The list is stored first because applyDownloadStatus works on mData; that call also
        // triggers the full refresh.
        this.mData = data;
        applyDownloadStatus(downloadItems);
    }

    /**
     * 应用下载信息
     *
     * @param downloadItems 下载项
     */
    public void applyDownloadStatus(List<StudyFileInfoBean> downloadItems) {
        if (mData != null) {
            // Only downloads that are complete or in progress are matched below; any other
            // download is skipped and neither sets nor clears anything.
            if (downloadItems != null && downloadItems.size() > 0) {
                for (DocListBean.DataBean item : mData) {
                    for (StudyFileInfoBean downloadItem : downloadItems) {
                        if (downloadItem.getIsComplete() || downloadItem.getIsDownloading()) {
                            // A matching child row takes that download's status and local path,
                            // and the break keeps later downloads from being checked against it.
                            if (item.isChildItem() && item.getCourse_id().equals(downloadItem.getCourseID()) && item.getChapter_id().equals(downloadItem.getFileID())) {
                                item.setStatus(downloadItem.getStatus());
                                item.setLocalPath(downloadItem.getLocalPath());
                                break;
                            }
                            // A row without a children list is cleared by every download that does
                            // not match it, so it ends with either the values of the matching
                            // download, when one comes later in the list, or no status and an
                            // empty path.
                            if (item.getChildren() == null) {
                                item.setStatus(null);
                                item.setLocalPath("");
                                continue;
                            }
                            // Looks for the download among the children; after the first hit, the
                            // remaining downloads for this item are still checked.
                            for (DocListBean.DataBean child : item.getChildren()) {
                                if (child.isChildItem() && child.getCourse_id().equals(downloadItem.getCourseID()) && child.getChapter_id().equals(downloadItem.getFileID())) {
                                    child.setStatus(downloadItem.getStatus());
                                    child.setLocalPath(downloadItem.getLocalPath());
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no downloads at all, every child row, every child of a parent, and every
                // parent without children is cleared.
                for (DocListBean.DataBean item : mData) {
                    if (item.isChildItem()) {
                        item.setStatus(null);
                        item.setLocalPath("");
                    } else {
                        if (item.getChildren() != null) {
                            for (DocListBean.DataBean child : item.getChildren()) {
                                child.setStatus(null);
                                child.setLocalPath("");
                            }
                        } else {
                            item.setStatus(null);
                            item.setLocalPath("");
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 标记下载完成
     *
     * @param courseId  课程id
     * @param chapterId 章节id
     * @param path      本地地址
     */
    public void markDownloaded(String courseId, String chapterId, String path) {
        if (mData != null) {
            // Stays -1 unless the match is a row of mData, since only such a row is on screen and
            // needs a refresh.
            int position = -1;
            for (int i = 0; i < mData.size(); i++) {
                DocListBean.DataBean item = mData.get(i);
                boolean isMatch = false;
                if (item.isChildItem() && item.getCourse_id().equals(courseId) && item.getChapter_id().equals(chapterId)) {
                    // The row takes status code 4 and the given local path, and the search stops
                    // at the first match.
                    item.setStatus(4);
                    item.setLocalPath(path);
                    position = i;
                    break;
                }

                // Children of a collapsed parent are not rows of mData, so the parent's children
                // list is searched instead. An expanded parent is skipped because its child beans
                // were inserted as rows and are matched by the check above. The updated child
                // shows its new state once its parent is expanded and the child is inserted and
                // bound.
                if (!item.isChildItem() && item.getChildren() != null && !item.isExpand()) {
                    for (DocListBean.DataBean child : item.getChildren()) {
                        if (child.isChildItem() && child.getCourse_id().equals(courseId) && child.getChapter_id().equals(chapterId)) {
                            child.setStatus(4);
                            child.setLocalPath(path);
                            isMatch = true;
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }
                }
            }
            // Only a direct row match is refreshed; a child inside a collapsed parent is not on
            // screen and needs no redraw.
            if (position >= 0 && mData.size() > position) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * 标记下载暂停
     *
     * @param courseId  课程id
     * @param chapterId 章节id
     * @param path      本地地址
     */
    public void markDownloadPaused(String courseId, String chapterId, String path) {
        // Same search and update rules as markDownloaded, but status code 6 is written instead of
        // 4.
        if (mData != null) {
            int position = -1;
            for (int i = 0; i < mData.size(); i++) {
                DocListBean.DataBean item = mData.get(i);
                boolean isMatch = false;
                if (item.isChildItem() && item.getCourse_id().equals(courseId) && item.getChapter_id().equals(chapterId)) {
                    item.setStatus(6);
                    item.setLocalPath(path);
                    position = i;
                    break;
                }

                if (!item.isChildItem() && item.getChildren() != null && !item.isExpand()) {
                    for (DocListBean.DataBean child : item.getChildren()) {
                        if (child.isChildItem() && child.getCourse_id().equals(courseId) && child.getChapter_id().equals(chapterId)) {
                            child.setStatus(6);
                            child.setLocalPath(path);
                            isMatch = true;
                            break;
                        }
                    }
                    if (isMatch) {
                        break;
                    }
                }
            }
            if (position >= 0 && mData.size() > position) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Parents become expandable chapters only in display mode 2 and plain subject rows
        // otherwise; child documents always use the child layout.
        DocListBean.DataBean item = mData.get(position);
        if (!item.isChildItem()) {
            if (displayMode == 2) {
                return TYPE_CHAPTER;
            }
            return TYPE_SUBJECT;
        }
        return TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_CHAPTER:
                view = inflater.inflate(R.layout.item_doc, parent, false);
                return new ChapterViewHolder(view);
            case TYPE_SUBJECT:
                view = inflater.inflate(R.layout.item_doc_subject, parent, false);
                return new SubjectViewHolder(view);
            case TYPE_CHILD:
            // Any unknown type code falls back to the child layout.
            default:
                view = inflater.inflate(R.layout.item_doc_child, parent, false);
                return new ChildViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Chapters get the adapter's own chapterListener, so expansion edits mData here; subject
        // and child rows pass their taps to the outside itemListener.
        switch (getItemViewType(position)) {
            case TYPE_CHAPTER:
                ((ChapterViewHolder) holder).bind(mData.get(position), chapterListener);
                break;
            case TYPE_CHILD:
                ((ChildViewHolder) holder).bind(mData.get(position), itemListener);
                break;
            case TYPE_SUBJECT:
                ((SubjectViewHolder) holder).bind(mData.get(position), itemListener);
                break;
            default:
                break;
        }
    }

    /**
     * Edits the flat list when a chapter is toggled; ChapterViewHolder calls it before the
     * chapter's expand flag flips.
     */
    private SelectionListener<DocListBean.DataBean> chapterListener = new SelectionListener<DocListBean.DataBean>() {
        @Override
        public void onSelected(DocListBean.DataBean item) {
            // Rows are located by course id and chapter id, and the first row with both values is
            // taken as the chapter.
            int position = findItemPosition(item.getCourse_id(), item.getChapter_id());
            if (!item.isChildItem()) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    for (int i = 0; i < item.getChildren().size(); i++) {
                        DocListBean.DataBean dataBean = item.getChildren().get(i);
                        // Each child is inserted right after the chapter, in order; for example, a
                        // chapter at 2 with three children puts them at 3, 4 and 5.
                        insertItem(dataBean, position + 1 + i);
                    }
                    // After insertion, the chapter was the last row before it expanded exactly
                    // when it sits at size minus (children plus one). For example, with 5 rows, a
                    // chapter at 4 and 3 children, the size becomes 8 and 8 - 4 = 4, so index 5,
                    // the first child, is reported.
                    if (position == (mData.size() - (item.getChildren().size() + 1)) && positionListener != null) {
                        positionListener.onIndexSelected(position + 1);
                    }
                }
            }
        }

        @Override
        public void onUnselected(DocListBean.DataBean item) {
            int position = findItemPosition(item.getCourse_id(), item.getChapter_id());
            if (!item.isChildItem()) {
                if (item.getChildren() != null && item.getChildren().size() > 0) {
                    for (int i = 0; i < item.getChildren().size(); i++) {
                        // Removing at position + 1 once for each child takes the children out from
                        // the front, since each removal shifts the next child into that slot; this
                        // relies on the children still sitting directly after the chapter.
                        removeItem(position + 1);
                    }
                    if (positionListener != null) {
                        // Unlike expansion, collapsing always reports the chapter's own position.
                        positionListener.onIndexSelected(position);
                    }
                }
            }
        }
    };

    /**
     * Each insert and each removal is announced on its own, so the RecyclerView can animate the
     * single change instead of rebinding every row.
     */
    private void insertItem(DocListBean.DataBean item, int position) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    private void removeItem(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns -1 when no row matches; equals is called on the ids passed in, so they must not be
     * null.
     */
    private int findItemPosition(String courseId, String chapterId) {
        for (int i = 0; i < mData.size(); i++) {
            if (courseId.equals(mData.get(i).getCourse_id()) && chapterId.equals(mData.get(i).getChapter_id())) {
                return i;
            }
        }
        return -1;
    }

    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        ChapterViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public void bind(final DocListBean.DataBean bean, final SelectionListener<DocListBean.DataBean> listener) {
            ((TextView) rootView.findViewById(com.hb.dialog.R.id.tv_title)).setText(bean.getTitle());
            TextView countTv = (TextView) rootView.findViewById(R.id.tv_count);
            // Shows the child count in brackets, for example "(3)", and "(0)" when the children
            // list is null.
            if (bean.getChildren() == null) {
                countTv.setText("(0)");
            } else {
                countTv.setText("(" + bean.getChildren().size() + ")");
            }
            final ImageView expandIcon = rootView.findViewById(R.id.iv_expand);
            // The arrow follows the expand flag stored on the bean, so a recycled holder shows the
            // right state when it is bound again.
            if (bean.isExpand()) {
                expandIcon.setImageResource(R.mipmap.ic_point_up);
            } else {
                expandIcon.setImageResource(R.mipmap.ic_point_down);
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener runs before the flag flips; with no listener a tap does
                        // nothing, and the chapter cannot be expanded.
                        if (bean.isExpand()) {
                            expandIcon.setImageResource(R.mipmap.ic_point_down);
                            listener.onUnselected(bean);
                            bean.setExpand(false);
                        } else {
                            expandIcon.setImageResource(R.mipmap.ic_point_up);
                            listener.onSelected(bean);
                            bean.setExpand(true);
                        }
                    }
                }
            });
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        ChildViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public void bind(final DocListBean.DataBean bean, final DocItemListener listener) {
            ((TextView) rootView.findViewById(com.hb.dialog.R.id.tv_title)).setText(bean.getTitle());
            View open = rootView.findViewById(R.id.tv_open);
            TextView download = (TextView) rootView.findViewById(R.id.tv_download);
            // Every branch below sets or clears each button's listener and visibility, because
            // holders are reused and would otherwise keep the controls of an earlier bean. A
            // completed document shows only the open button.
            if (bean.getIsComplete()) {
                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOpenClick(bean);
                        }
                    }
                });
                open.setVisibility(View.VISIBLE);
                download.setOnClickListener(null);
                download.setVisibility(View.GONE);
            } else {
                // Without a download URL, no download button is shown.
                if (!TextUtils.isEmpty(bean.getDownload_url())) {
                    // While downloading, the label changes and taps are ignored. Otherwise a tap
                    // goes to onDownloadClick, and a stopped download gets its own label.
                    if (bean.getDownloading()) {
                        download.setText(R.string.download_down);
                        download.setOnClickListener(null);
                    } else {
                        if (bean.getDownloadStop()) {
                            download.setText(R.string.download_stop);
                        } else {
                            download.setText(R.string.do_download);
                        }
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onDownloadClick(bean);
                                }
                            }
                        });
                    }
                    download.setVisibility(View.VISIBLE);
                } else {
                    download.setOnClickListener(null);
                    download.setVisibility(View.GONE);
                }
                open.setOnClickListener(null);
                open.setVisibility(View.GONE);
            }
            View ppt = rootView.findViewById(R.id.tv_ppt);
            // The PPT button is shown only when the bean allows its content to be checked.
            if (bean.canCheckPPTContent()) {
                ppt.setVisibility(View.VISIBLE);
                ppt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPptClick(bean);
                        }
                    }
                });
            } else {
                ppt.setVisibility(View.GONE);
                ppt.setOnClickListener(null);
            }
        }
    }

    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        SubjectViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public void bind(final DocListBean.DataBean bean, final DocItemListener listener) {
            TextView name = (TextView) rootView.findViewById(com.hb.dialog.R.id.tv_name);
            // A sub-title follows the title, which is put in brackets, so title "A" and sub-title
            // "B" give "【A】B". With no title, the text is left unchanged.
            if (!TextUtils.isEmpty(bean.getTitle())) {
                if(TextUtils.isEmpty(bean.getSub_title())){
                    name.setText(bean.getTitle());
                }else{
                    name.setText("【" + bean.getTitle() + "】" + bean.getSub_title());
                }
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(bean);
                    }
                }
            });
        }
    }

    /**
     * Callbacks for subject and child rows; chapter rows use the adapter's internal
     * chapterListener instead.
     */
    public interface DocItemListener {

        void onItemClick(DocListBean.DataBean item);

        void onDownloadClick(DocListBean.DataBean item);

        void onPptClick(DocListBean.DataBean item);

        void onOpenClick(DocListBean.DataBean item);
    }

}
