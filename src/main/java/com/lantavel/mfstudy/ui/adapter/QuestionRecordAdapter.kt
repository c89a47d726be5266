/*
 * Shows each record as its name followed by its count in parentheses; name A with count 5 renders
 * as A(5).
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.CourseRecordNewBean

class QuestionRecordAdapter protected constructor(context: Context, dataList: ArrayList<CourseRecordNewBean.DataBean>, layoutId: Int) : BaseAdapter<CourseRecordNewBean.DataBean>(context, dataList, layoutId) {

    override fun bindItem(holder: ViewHolder
                         , data: CourseRecordNewBean.DataBean
                         , i: Int) {
        holder.setText(R.id.tv_name, data.name + "(" + data.count +")")
    }
}
