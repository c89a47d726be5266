/*
 * Lists audio tracks with a number, title, duration, creation date and a completion tag.
 * markFinished finds the stored item with the same id, calls setFinished on it and redraws that
 * row. bindItem then picks the finished or unfinished style from isFinished.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.DateUtils
import com.lantavel.mfstudy.model.bean.FMBean

/**
 * 音频列表适配器
 */
class FMListAdapter(context: Context, dataList: ArrayList<FMBean.DataBean>, layoutId: Int) : BaseAdapter<FMBean.DataBean>(context, dataList, layoutId) {

    /**
     * 标记已完成
     *
     * @param data
     */
    fun markFinished(data: FMBean.DataBean) {
        // Items are matched by id rather than by identity, so the argument may be a different
        // object; only the list's own item is updated, and an unknown id changes nothing.
        var i = 0
        for (itemBean in this.data!!) {
            if (data.id == itemBean.id) {
                itemBean.setFinished()
                notifyItemChanged(i)
                break
            }
            i++
        }
    }

    override fun bindItem(holder: ViewHolder, data: FMBean.DataBean, i: Int) {
        // The number counts from 1 and is not padded.
        holder.setText(R.id.tv_num, "" + (i + 1))
        if (data.name != null) {
            holder.setText(R.id.tv_title, "" + data.name)
        } else {
            holder.setText(R.id.tv_title, "")
        }
        // The length text is parsed as a Long and formatted by DateUtils.formatClock. Empty, null
        // or non-numeric text such as "abc" falls back to "00:00".
        if (!TextUtils.isEmpty(data.length)) {
            try {
                val time = data.length!!.toLong()
                holder.setText(R.id.tv_time, "" + DateUtils.formatClock(time))
            } catch (e: Exception) {
                holder.setText(R.id.tv_time, "00:00")
            }
        } else {
            holder.setText(R.id.tv_time, "00:00")
        }
        // created_at is shown as the raw string, and empty or null gives blank text.
        if (!TextUtils.isEmpty(data.created_at)) {
            try {
                holder.setText(R.id.tv_date, data.created_at!!)
            } catch (e: Exception) {
                holder.setText(R.id.tv_date, "")
            }
        } else {
            holder.setText(R.id.tv_date, "")
        }
        val tvState = holder.findView<TextView>(R.id.tv_state)
        // Both branches set the background, text colour and text, so a recycled view never keeps
        // the other state's style.
        if (data.isFinished()) {
            tvState.background = context.resources.getDrawable(R.drawable.shape_radius_light_10dp)
            tvState.setTextColor(context.resources.getColor(R.color.text_tip))
            tvState.text = "已完成"
        } else {
            tvState.background = context.resources.getDrawable(R.drawable.shape_radius_red_line_10dp)
            tvState.setTextColor(context.resources.getColor(R.color.text_red))
            tvState.text = "未完成"
        }
    }
}
