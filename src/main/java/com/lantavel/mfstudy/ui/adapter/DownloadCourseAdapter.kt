/*
 * Lists course items available for download. Each row shows a title and a thumbnail, and the
 * divider is hidden under the last row. The thumbnail comes from the local resource id thumbRes
 * when it is positive; otherwise it comes from thumb.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.huawei.android.hms.base.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.CourseDetailBean.CourseItem

import java.util.ArrayList

class DownloadCourseAdapter(
    context: Context,
    dataList: ArrayList<CourseItem>,
    layoutId: Int
) : BaseAdapter<CourseItem>(context, dataList, layoutId) {

    override fun getItemCount(): Int {
        return if (data.isEmpty()) 0 else data.size
    }

    override fun bindItem(holder: ViewHolder, data: CourseItem, position: Int) {
        // Only the last row, at itemCount minus 1, drops its divider.
        if (position == itemCount - 1) {
            holder.findView<View>(R.id.divider).visibility = View.GONE
        } else {
            holder.findView<View>(R.id.divider).visibility = View.VISIBLE
        }
        holder.setText(com.hb.dialog.R.id.tv_title, data.title)
        // A null or non-positive thumbRes skips straight to loading thumb.
        if (data.thumbRes != null && data.thumbRes!! > 0) {
            // If loading the resource id throws, the same view is loaded from thumb instead, with
            // the same placeholder.
            try {
                ImageLoader.with(context).load(data.thumbRes)
                    .placeholder(com.lantavel.mfstudy.R.mipmap.ic_thumb_default)
                    .into(holder.findView<ImageView>(com.lantavel.mfstudy.R.id.iv_thumb))
            } catch (e: Exception) {
                ImageLoader.with(context).load(data.thumb)
                    .placeholder(com.lantavel.mfstudy.R.mipmap.ic_thumb_default)
                    .into(holder.findView<ImageView>(com.lantavel.mfstudy.R.id.iv_thumb))
            }
        } else {
            ImageLoader.with(context).load(data.thumb)
                .placeholder(com.lantavel.mfstudy.R.mipmap.ic_thumb_default)
                .into(holder.findView<ImageView>(com.lantavel.mfstudy.R.id.iv_thumb))
        }
    }

}
