/*
 * Screen contract that shows question type filters, which may be null, or an empty state.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.QuestionsBean

interface QuestionFilterView {

    interface View2 : BaseView {
        fun showFilters(filters: ArrayList<QuestionsBean.QuestionType>?)
        fun showEmpty()
    }
}
