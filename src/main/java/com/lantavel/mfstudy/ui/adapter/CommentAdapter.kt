/*
 * Lists comment items with a date and an answer-status label. replaceData swaps the whole content
 * by emptying and refilling the held list in place before redrawing.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.CommentListBean.CommentItemBean

class CommentAdapter: BaseAdapter<CommentItemBean> {
    constructor(context: Context, dataList: ArrayList<CommentItemBean>, layoutId: Int): super(context, dataList, layoutId) {
    }

    fun replaceData(dataList: ArrayList<CommentItemBean>) {
        getData().clear()
        getData().addAll(dataList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (getData().isEmpty()) 0 else getData().size
    }

    override protected fun bindItem(holder: ViewHolder, data: CommentItemBean, position: Int) {
        holder.setText(R.id.tv_title, data.content)
        holder.setText(R.id.tv_date, data.created_at)
        // Only a replies value equal to "0" gives the disabled, unknown-status label. Any other
        // value enables the label with the finished text. Both branches set isEnabled because the
        // view may be recycled.
        if (data.replies.equals("0")) {
            val tvAnswer = holder.findView(R.id.tv_answer) as TextView
            tvAnswer.isEnabled = false
            val status = getContext().getString(R.string.status_unknow)
            holder.setText(R.id.tv_answer, status)
        } else {
            val tvAnswer = holder.findView(R.id.tv_answer) as TextView
            tvAnswer.isEnabled = true
            val status = getContext().getString(R.string.answer_finish)
            holder.setText(R.id.tv_answer, status)
        }
    }
}
