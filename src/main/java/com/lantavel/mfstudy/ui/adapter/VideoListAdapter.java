/*
 * Shows a list of videos in a RecyclerView with one selected row and a download mark on videos
 * that have a matching downloaded file. setItems stores the list. setDownloadFiles then matches
 * file ids against video ids and writes a download flag onto each video, so it must run after
 * setItems to mark the current items. selectItem and getSelectedItem keep and read a selected flag
 * on the items themselves. Each bind restyles the row from those two flags.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.VideoListBean;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private List<VideoListBean.DataBean> items;
    private OnItemClickListener listener;
    private List<StudyFileInfoBean> downloadFiles;

    public VideoListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<VideoListBean.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 寻找已下载文件对应视频信息
     */
    public StudyFileInfoBean findFileInfo (VideoListBean.DataBean item) {
        // Returns the first downloaded file whose file id equals the video id, or null when none
        // matches or no file list was set.
        if (downloadFiles == null) return null;

        StudyFileInfoBean fileInfo = null;
        for (StudyFileInfoBean file : downloadFiles) {
            if (file.getFileID().equals(item.getId())) {
                fileInfo = file;
                break;
            }
        }
        return fileInfo;
    }

    /**
     * 根据已下载文件信息，显示在视频列表上
     */
    public void setDownloadFiles(List<StudyFileInfoBean> downloadFiles) {
        this.downloadFiles = downloadFiles;

        // A null or empty file list, or no items, returns here. The list is still stored, but
        // earlier download flags stay and no refresh happens.
        if (downloadFiles == null || downloadFiles.size() == 0 || items == null || items.size() == 0) return;

        for (VideoListBean.DataBean item : items) {
            // Each non-matching file sets the flag to false until a match sets it to true and
            // stops the scan. The flag therefore ends true only if some file id equals the video
            // id: files A and B against video B give false, then true.
            for (StudyFileInfoBean file : downloadFiles) {
                if (file.getFileID().equals(item.getId())) {
                    item.setDownload(true);
                    break;
                } else {
                    item.setDownload(false);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Marks only the item at position as selected and clears all others. A position outside the
     * list leaves nothing selected, and items must not be null.
     */
    public void selectItem (int position) {
        for (int i = 0 ; i < items.size(); i++) {
            if (i == position) {
                items.get(i).setSelected(true);
            } else {
                items.get(i).setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the first item flagged as selected, or null when there is none or no list.
     */
    public VideoListBean.DataBean getSelectedItem () {
        if (items != null) {
            for (VideoListBean.DataBean item : items) {
                if (item.isSelected()) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_list, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder creates only VideoViewHolder instances.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder) holder).bind(items.get(position), position, listener);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        final View view;

        VideoViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public void bind(VideoListBean.DataBean item, int position, OnItemClickListener listener) {
            // tv_title comes from the com.hb.dialog R class, so item_video_list must contain a
            // view with that id.
            TextView titleTv = view.findViewById(com.hb.dialog.R.id.tv_title);
            titleTv.setText(item.getTitle());

            // 点击选中样式 通过选中边条和文字颜色表示
            View selectBar = view.findViewById(R.id.item_bar_tag);
            if (item.isSelected()) {
                selectBar.setVisibility(View.VISIBLE);
                titleTv.setTextColor(view.getResources().getColor(R.color.text_content));
            } else {
                selectBar.setVisibility(View.INVISIBLE);
                titleTv.setTextColor(view.getResources().getColor(R.color.text_tip));
            }

            // 如果是已下载视频，会显示下载标识
            if (item.isDownload()) {
                view.findViewById(R.id.iv_download).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.iv_download).setVisibility(View.INVISIBLE);
            }

            if (listener != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(item, position);
                    }
                });
            }
        }
    }
}
