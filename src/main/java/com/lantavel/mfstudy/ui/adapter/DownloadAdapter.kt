/*
 * Lists downloaded or downloading files. Selection state is kept on each bean's isSelected, and
 * checkboxes appear in edit mode. A progress ring is shown only when the page type is
 * DOWNLOAD_ING. Download callbacks update rows by matching id through updateStatus and
 * updateProgress. The bulk operations selectAll, getSelectedFiles and removeFiles act only while
 * edit mode is on.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.ui.widget.RoundProgressBar

import java.util.ArrayList

class DownloadAdapter(
    mContext: Context,
    fileList: ArrayList<StudyFileInfoBean>,
    layoutId: Int,
    action: PageType
) : BaseAdapter<StudyFileInfoBean>(mContext, fileList, layoutId) {
    /**
     * Receives ring clicks on unfinished files, together with the ring's stop state.
     */
    private var downloadClickListener: OnDownloadClickListener? = null
    fun setDownloadClickListener(onDownloadClickListener: OnDownloadClickListener) {
        this.downloadClickListener = onDownloadClickListener
    }

    private var editMode = false
    /**
     * Set by replaceFiles. A value of 1 draws the video icon, and any other value draws the
     * document icon.
     */
    private var fileType = 1
    /**
     * Fixed at construction. It decides whether rows show a progress ring.
     */
    private var downloadState: PageType = action
    fun replaceFiles(type: Int, fileList: ArrayList<StudyFileInfoBean>) {
        this.fileType = type
        data.clear()
        setData(fileList)
        notifyDataSetChanged()
    }

    /**
     * Both entering and leaving edit mode clear every selection, so no earlier choices carry over.
     */
    fun setEditMode(enabled: Boolean) {
        this.editMode = enabled
        for (item in data) {
            item.isSelected = false
        }
        notifyDataSetChanged()
    }

    fun isEditMode(): Boolean {
        return editMode
    }

    /**
     * Ignored outside edit mode.
     */
    fun selectAll(selected: Boolean) {
        if (editMode) {
            for (item in data) {
                item.isSelected = selected
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Returns null outside edit mode, and an empty list when nothing is checked.
     */
    fun getSelectedFiles(): ArrayList<StudyFileInfoBean>? {
        if (editMode) {
            val list = ArrayList<StudyFileInfoBean>()
            for (item in data) {
                if (item.isSelected) {
                    list.add(item)
                }
            }
            return list
        }
        return null
    }

    fun removeFiles(deleteItems: ArrayList<StudyFileInfoBean>) {
        if (editMode) {
            // removeAll matches by equals, not by id.
            data.removeAll(deleteItems)
            notifyDataSetChanged()
        }
    }

    /**
     * Copies the status to the first item with the same id and redraws only that row. When no id
     * matches, nothing changes.
     */
    fun updateStatus(item: StudyFileInfoBean) {
        var idx = -1
        for (index in data.indices) {
            val courseNoticeVo = data[index]
            if (courseNoticeVo.id == item.id) {
                courseNoticeVo.status = item.status
                idx = index
                break
            }
        }
        if (idx != -1 && idx < data.size) {
            notifyItemChanged(idx)
        }
    }

    fun getUnfinishedFiles(): ArrayList<StudyFileInfoBean> {
        val unfinished = ArrayList<StudyFileInfoBean>()
        for (file in data) {
            // A file counts as unfinished when its status is not 6 and its progress is below 100.
            if (file.status != 6) {
                if (file.progress < 100) {
                    unfinished.add(file)
                }
            }
        }
        return unfinished
    }

    /**
     * The bean must be in the list by equals, and the row is then found by id. Progress,
     * readLength and fileHandleProgress are copied without notifying. The index is returned only
     * when that row's status is 3 or 4. For example, a match at index 2 with status 3 returns 2,
     * while status 5 returns -1.
     */
    fun updateProgress(bean: StudyFileInfoBean?): Int {
        if (bean != null && data.contains(bean)) {
            var idx = -1
            for (index in data.indices) {
                val courseNoticeVo = data[index]
                if (courseNoticeVo.id == bean.id) {
                    courseNoticeVo.progress = bean.progress
                    courseNoticeVo.readLength = bean.readLength
                    courseNoticeVo.fileHandleProgress = bean.fileHandleProgress
                    idx = index
                    break
                }
            }
            return if (idx != -1 && idx < data.size) {
                if (data[idx].status != 4 && data[idx].status != 3) {
                    -1
                } else idx
            } else -1
        }
        return -1
    }

    override fun bindItem(holder: ViewHolder, file: StudyFileInfoBean, position: Int) {
        if (fileType == 1) {
            //视频
            holder.setImageResource(R.id.iv_icon, R.mipmap.ic_video_file)
        } else {
            //文档
            holder.setImageResource(R.id.iv_icon, R.mipmap.ic_doc_file)
        }
        val title = file.fileTitle
        holder.setText(R.id.tv_title, title)
        holder.setText(
            R.id.tv_size, CacheUtils.formatSize(file.readLength) + "/" + CacheUtils.formatSize(
                file.contentLength
            )
        )

        // Edit mode shows the checkbox and keeps the ring without a click handler.
        if (editMode) {
            //编辑模式
            val rpb = holder.findView<RoundProgressBar>(R.id.rpb_progress)
            rpb.setOnClickListener(null)
            val cb = holder.findView<CheckBox>(R.id.cb_edit)
            cb.visibility = View.VISIBLE
            // The listener is cleared before isChecked is set. Otherwise restoring a recycled box
            // would write its state into a bean.
            cb.setOnCheckedChangeListener(null)
            cb.isChecked = file.isSelected
            cb.setOnCheckedChangeListener(SelectionListener(file))

            if (downloadState == PageType.DOWNLOAD_ING) {
                rpb.visibility = View.VISIBLE
                // The ring's maximum is 100, matching the progress scale.
                holder.setProgress(R.id.rpb_progress, 100, file.progress)
                rpb.setStop(file.status == 5)
                rpb.setComplation(file.isComplete)
                rpb.postInvalidate()
            } else {
                rpb.visibility = View.GONE
            }
        } else {
            //非编辑模式
            val cb = holder.findView<CheckBox>(R.id.cb_edit)
            cb.setOnCheckedChangeListener(null)
            cb.visibility = View.GONE

            if (downloadState == PageType.DOWNLOAD_ING) {
                val rpb = holder.findView<RoundProgressBar>(R.id.rpb_progress)
                rpb.visibility = View.VISIBLE
                holder.setProgress(R.id.rpb_progress, 100, file.progress)
                rpb.setStop(file.status == 5)
                rpb.setComplation(file.isComplete)
                rpb.postInvalidate()
                // A finished file, at 100 or more and complete, has no click action.
                if (file.progress >= 100 && file.isComplete) {
                    //下载完成
                    rpb.setOnClickListener(null)
                } else {
                    rpb.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // The stop state is read again from status at click time, and that
                            // value is what the listener receives.
                            rpb.setStop(file.status == 5)
                            rpb.postInvalidate()
                            if (downloadClickListener != null) {
                                downloadClickListener!!.onDownloadClick(file, rpb.isStop())
                            }
                        }
                    })
                }
            } else {
                val rpb = holder.findView<RoundProgressBar>(R.id.rpb_progress)
                rpb.visibility = View.GONE
            }
        }
    }

    /**
     * Writes each checkbox change straight into its own bean, which is where getSelectedFiles
     * reads it.
     */
    private class SelectionListener internal constructor(private val bean: StudyFileInfoBean) :
        CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            bean.isSelected = isChecked
        }
    }

    interface OnDownloadClickListener {
        fun onDownloadClick(bean: StudyFileInfoBean, isStop: Boolean)
    }
}
