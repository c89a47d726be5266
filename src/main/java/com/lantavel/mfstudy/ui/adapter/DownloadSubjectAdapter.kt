/*
 * Shows each download subject's chapter name and its lesson count, one row per bean.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context

import com.hb.dialog.R
import com.lantavel.mfstudy.net.download.entity.DownloadSubjectBean

import java.util.ArrayList

class DownloadSubjectAdapter(
    context: Context,
    dataList: ArrayList<DownloadSubjectBean>,
    layoutId: Int
) : BaseAdapter<DownloadSubjectBean>(context, dataList, layoutId) {

    override fun getItemCount(): Int {
        return if (data.isEmpty()) 0 else data.size
    }

    override fun bindItem(holder: ViewHolder, data: DownloadSubjectBean, position: Int) {
        val title = data.chapterChildName
        holder.setText(R.id.tv_title, title)
        // With a count of 5, the row reads "已  5 讲".
        holder.setText(com.lantavel.mfstudy.R.id.tv_count, "已  " + data.count + " 讲")
    }
}
