/*
 * Binds question-answer rows: an optional HTML question title, the answer content, an optional
 * teacher avatar and name, and a status text chosen by hadComment(). Each optional block is shown
 * only when all the fields it needs are non-null, and is hidden otherwise.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.ImageView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.CommentAnswerBean

class CommentAnswerAdapter: BaseAdapter<CommentAnswerBean.DataBean> {
    constructor(context: Context, dataList: ArrayList<CommentAnswerBean.DataBean>, layoutId: Int) : super(context, dataList, layoutId) {
    }

    fun replaceData(dataList: ArrayList<CommentAnswerBean.DataBean>) {
        // The old list is emptied before the reference moves to dataList, so the new list is held
        // as given rather than copied in. Any other holder of the old list also sees it emptied.
        getData().clear()
        setData(dataList)
        notifyDataSetChanged()
    }

    override protected fun bindItem(holder: ViewHolder, data: CommentAnswerBean.DataBean, position: Int) {
        val teacherLayout: View = holder.findView(R.id.teacher_layout)
        if (data.question?.tagList != null && data.question?.title != null) {
            teacherLayout.setVisibility(View.VISIBLE)
            // Html.fromHtml turns markup in the title into styled text. When the block is hidden,
            // tv_title keeps whatever a previous binding set.
            val title = Html.fromHtml(data.question?.title)
            holder.setText(com.hb.dialog.R.id.tv_title, title)
        } else {
            teacherLayout.setVisibility(View.GONE)
        }
        if (data.content != null) {
            holder.setText(R.id.tv_hint, data.content.toString())
        } else {
            holder.setText(R.id.tv_hint, "")
        }
        if (data.teacher?.avatar != null && data.teacher?.name != null) {
            holder.setVisibility(R.id.iv_teacher, View.VISIBLE)
            holder.setVisibility(R.id.tv_teacher, View.VISIBLE)
            // The placeholder image shows until the avatar loads.
            ImageLoader.with(getContext()).load(data.teacher?.avatar).placeholder(R.mipmap.new_user).into((holder.findView(R.id.iv_teacher) as ImageView))
            holder.setText(R.id.tv_teacher, data.teacher?.name.toString())
        } else {
            holder.setVisibility(R.id.iv_teacher, View.GONE)
            holder.setVisibility(R.id.tv_teacher, View.GONE)
        }
        if (data.hadComment()) {
            holder.setText(R.id.tv_status, "已解答")
        } else {
            holder.setText(R.id.tv_status, "未解答")
        }
    }
}
