package com.lantavel.mfstudy.ui.adapter

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.CourseRecordNewBean

class QuestionRecordAdapter protected constructor() : BaseAdapter<CourseRecordNewBean.DataBean>(null, null, 0) {

    /**
     * Shows the name followed by the count in parentheses, for example "A(3)".
     */
    override fun bindItem(holder: ViewHolder
                         , data: CourseRecordNewBean.DataBean
                         , i: Int) {
        holder.setText(R.id.tv_name, data.name + "(" + data.count +")")
    }
}
