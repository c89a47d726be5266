/*
 * Screen contract that receives a non-null list of question types to show.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.QuestionsBean

interface QuestionTypeView {

    interface View2 : BaseView {
        fun showTypes(types: ArrayList<QuestionsBean.QuestionType>)
    }
}
