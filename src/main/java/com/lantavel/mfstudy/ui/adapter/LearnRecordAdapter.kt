package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.LearnRecordBean

/**
 * Learning records grouped by date: a date row, then one row per record. Video records
 * (RECORD_VIDEO) show how far the lesson was watched, question records (RECORD_QUESTION) the
 * score or the questions done. Clicking a record passes its RecordItem to the listener.
 */
class LearnRecordAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val groups = ArrayList<LearnRecordBean.RecordGroup>()

    /** The flattened rows: a date String or a RecordItem. */
    private val rows = ArrayList<Any>()
    private var recordType = LearnRecordBean.RecordGroup.RECORD_VIDEO
    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setRecordType(type: Int) {
        recordType = type
    }

    fun clearData() {
        groups.clear()
        rows.clear()
        notifyDataSetChanged()
    }

    /** Appends a page of groups; a group with the date of the last one shown gets no new date row. */
    fun addData(list: ArrayList<LearnRecordBean.RecordGroup>?) {
        if (list == null) return
        for (group in list) {
            // The record type in effect when a page arrives is stamped on its groups. Binding
            // reads the adapter's current recordType instead.
            group.recordType = recordType
            groups.add(group)
            // Once rows is non-empty its first row is always a date, so lastDate is the newest
            // date row across all pages loaded so far.
            val lastDate = rows.lastOrNull { it is String }
            // A null date is treated as "". If a page starts with the same date the previous page
            // ended with, its records go under the existing date row.
            if (rows.isEmpty() || lastDate != (group.date ?: "")) rows.add(group.date ?: "")
            group.list?.let { rows.addAll(it) }
        }
        notifyDataSetChanged()
    }

    /** Number of groups loaded. */
    fun getDataCount(): Int = groups.size

    /** Number of rows shown, date rows included. */
    fun getTotalCount(): Int = rows.size

    override fun getItemCount(): Int = rows.size

    /**
     * Date rows are the only Strings in rows. Every other row is cast to RecordItem when bound.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is String) TYPE_DATE else TYPE_RECORD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_DATE) {
            val dateView = TextView(context)
            val padding = context.resources.getDimensionPixelSize(R.dimen.margin_horizontal)
            // Vertical padding is half the horizontal margin.
            dateView.setPadding(padding, padding / 2, padding, padding / 2)
            dateView.setTextColor(Color.parseColor("#999999"))
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            // Set by hand because this view is not inflated against parent; it makes the date row
            // span the full width.
            dateView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return ViewHolder(dateView)
        }
        // Inflated against parent without attaching, so the layout's own params apply and
        // RecyclerView adds the view itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_learn_record, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is String) {
            (holder.itemView as TextView).text = row
            return
        }
        val item = row as LearnRecordBean.RecordItem
        val viewHolder = holder as ViewHolder
        if (recordType == LearnRecordBean.RecordGroup.RECORD_QUESTION) {
            viewHolder.setText(R.id.tv_title, item.chapter_title ?: item.subject_title ?: "")
            // Only non-null parts are joined, so a missing stage leaves the course title with no
            // separator.
            viewHolder.setText(R.id.tv_subtitle, listOfNotNull(item.course_title, item.stage_title).joinToString(" · "))
            // The score is shown only in exam mode with a non-empty score. Otherwise the done and
            // total counts are shown, with a missing count shown as 0.
            viewHolder.setText(R.id.tv_progress,
                if (item.isExamMode() && !item.score.isNullOrEmpty()) "${item.score}分"
                else "已做 ${item.do_points ?: "0"}/${item.all_count ?: "0"}")
        } else {
            viewHolder.setText(R.id.tv_title, item.video_title ?: item.chapter_title ?: "")
            viewHolder.setText(R.id.tv_subtitle, listOfNotNull(item.course_title, item.index).joinToString(" · "))
            viewHolder.setText(R.id.tv_progress, "已学 ${item.progress ?: "0"}%")
        }
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured at bind, because rows can
            // shift after binding. NO_POSITION is ignored.
            val index = holder.adapterPosition
            // Always a RecordItem here, since date rows never get a click listener.
            if (index != RecyclerView.NO_POSITION) itemClickListener?.onItemClick(rows[index], index)
        }
    }

    companion object {
        private const val TYPE_DATE = 0
        private const val TYPE_RECORD = 1
    }
}
