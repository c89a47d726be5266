/*
 * Reads a question-type list from an Intent extra and hands it to the attached view.
 */
package com.lantavel.mfstudy.presenter

import android.content.Intent
import com.lantavel.mfstudy.callback.QuestionTypeView
import com.lantavel.mfstudy.model.bean.QuestionsBean

class AnswerCardPresenter : BasePresenter<QuestionTypeView.View2>() {
    private lateinit var dataList: ArrayList<QuestionsBean.QuestionType>

    fun loadAnswerCard(intent: Intent) {
        checkViewAttached()
        val data = intent.getSerializableExtra("answer_card_data")
        // With no extra under that key, the view is not called and dataList stays unassigned.
        if (data != null) {
            @Suppress("UNCHECKED_CAST")
            dataList = data as ArrayList<QuestionsBean.QuestionType>
            this.view?.showTypes(dataList)
        }
    }
}
