/*
 * Lists schedule entries. Each row passes its bean to a LiveNoticeView and chooses a time-tag icon
 * and a date text. The play and tip callbacks from every row go to the one listener set through
 * setOnVideoPlayClickListener. Top and bottom dividers change with the row's position in the list.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.CourseTableBean.CourseTableItemBean
import com.lantavel.mfstudy.ui.widget.LiveNoticeView
import com.lantavel.mfstudy.ui.widget.LiveNoticeView.OnVideoPlayClickListener

import java.util.ArrayList

class CourseTableAdapter(
    context: Context,
    dataList: ArrayList<CourseTableItemBean>, layoutId: Int
) : BaseAdapter<CourseTableItemBean>(context, dataList, layoutId) {
    /**
     * One listener is shared by all rows and is read when a callback fires. Setting it after rows
     * are bound still takes effect.
     */
    private var onVideoPlayClickListener: OnVideoPlayClickListener? = null

    /**
     * Copies the new items into the existing backing list, then redraws every row.
     */
    fun replaceData(dataList: ArrayList<CourseTableItemBean>) {
        data.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Equal to data.size, so an empty list gives 0.
        return if (data.isEmpty()) 0 else data.size
    }

    override fun bindItem(holder: ViewHolder, data: CourseTableItemBean, position: Int) {
        // The first row hides its top divider.
        if (position == 0) {
            holder.findView<View>(R.id.topDivider).visibility = View.INVISIBLE
        } else {
            holder.findView<View>(R.id.topDivider).visibility = View.VISIBLE
        }
        // With 3 items, position 2 is the last row.
        if (position == itemCount - 1) {
            holder.findView<View>(R.id.bottomDivider).visibility = View.INVISIBLE
        } else {
            holder.findView<View>(R.id.bottomDivider).visibility = View.GONE
        }

        val live_notice = holder.findView<LiveNoticeView>(R.id.live_notice)
        live_notice.setData(data)
        // A new relay replaces the previous one on each bind, so a recycled view never calls back
        // for an earlier item.
        live_notice.setOnVideoPlayClickListener(object : OnVideoPlayClickListener {
            override fun onPlayClick(title: String?, url: String?) {
                if (onVideoPlayClickListener != null) {
                    onVideoPlayClickListener?.onPlayClick(title, url)
                }
            }

            override fun onTipClick(msg: String) {
                if (onVideoPlayClickListener != null) {
                    onVideoPlayClickListener?.onTipClick(msg)
                }
            }
        })

        // The "now" icon is used only when live_time_plan contains "直播". A null plan gets the
        // other icon.
        if (data.live_time_plan != null && data.live_time_plan!!.contains("直播")) {
            holder.setImageResource(R.id.iv_time_tag, R.mipmap.ic_date_now)
        } else {
            holder.setImageResource(R.id.iv_time_tag, R.mipmap.ic_date_other)
        }
        // A null live_time clears the recycled text.
        holder.setText(R.id.tv_datetime, data.live_time ?: "")
    }

    fun setOnVideoPlayClickListener(onVideoPlayClickListener: OnVideoPlayClickListener) {
        this.onVideoPlayClickListener = onVideoPlayClickListener
    }
}
