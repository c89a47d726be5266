/*
 * Lists question types, with each row showing type_name and the number of questions it holds.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.QuestionsBean
import java.util.ArrayList

class QuestionTypeAdapter constructor(context: Context, dataList: ArrayList<QuestionsBean.QuestionType>
                                      , layoutId:Int)
    : BaseAdapter<QuestionsBean.QuestionType>(context, dataList, layoutId) {

    override fun bindItem(holder: ViewHolder
                         , data: QuestionsBean.QuestionType
                         , i: Int) {
        holder.setText(R.id.tv_name, data.type_name.toString())
        val questions = data.questions
        // A null questions list shows 0, the same as an empty one; a list of three questions shows
        // 3.
        if(questions == null){
            holder.setText(R.id.tv_flag, "0")
        }else{
            holder.setText(R.id.tv_flag, questions.size.toString())
        }
    }
}
