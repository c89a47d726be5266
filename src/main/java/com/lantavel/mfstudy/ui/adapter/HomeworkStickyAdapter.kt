/*
 * Days live in one list that only grows through addData or is emptied by clearData. Each position
 * binds one day into a HomeworkItemView built in code, with no layout file.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.model.bean.HomeworkBean
import com.lantavel.mfstudy.ui.widget.HomeworkCourseItemView
import com.lantavel.mfstudy.ui.widget.HomeworkItemView

/**
 * Homework list, one HomeworkItemView (a date with its course cards) per day; chapter button
 * taps go to the listener.
 */
class HomeworkStickyAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<HomeworkBean.DataBean>()
    private var clickListener: HomeworkCourseItemView.OnHomeworkItemClickListener? = null

    fun setOnHomeworkItemClickListener(listener: HomeworkCourseItemView.OnHomeworkItemClickListener) {
        clickListener = listener
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    /** Appends a page of days. */
    fun addData(list: ArrayList<HomeworkBean.DataBean>?) {
        if (list == null || list.isEmpty()) return
        val start = data.size
        data.addAll(list)
        // Only the new range is announced, so the rows already shown are not rebound: with 10 days
        // loaded and 5 added, start is 10 and positions 10 to 14 are inserted.
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder is an empty anonymous subclass, since all binding goes through the view
        // itself.
        return object : RecyclerView.ViewHolder(HomeworkItemView(context)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as HomeworkItemView
        view.setData(data[position])
        // A fresh forwarder is set on each bind and reads clickListener at tap time, so a listener
        // set after binding still gets the taps.
        view.setOnHomeworkItemClickListener(HomeworkCourseItemView.OnHomeworkItemClickListener { child ->
            clickListener?.onHomeworkChildClick(child)
        })
    }
}
