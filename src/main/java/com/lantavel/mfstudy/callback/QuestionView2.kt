/*
 * Question answering screen contract. It shows a question widget of a given QuestionType, toggles
 * option checks, shows answers and a correct or wrong result, enables or disables submit, lists
 * question types with one selected, and reports that answers were submitted.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.ui.widget.question_widget.QuestionType

interface QuestionView2 {

    interface View2 : BaseView {
        /**
         * Overloads BaseView's two-argument showMessage with a form that takes only the message.
         */
        fun showMessage(msg: String)
        fun showWidget(title: String?, content: String?, type: QuestionType)
        fun setItemChecked(position: Int, checked: Boolean)
        fun showResult(title: String, content: String, correct: Boolean)
        fun showAnswer(position: Int, index: Int, type: QuestionType, item: QuestionsBean.QuestionListItem, answer: QuestionsBean.QuestionAnswer)
        fun setSubmitEnabled(enabled: Boolean)
        fun showQuestionTypes(types: ArrayList<QuestionsBean.QuestionType>, selected: Int)
        fun showTip(msg: String)
        fun onSubmitted()
    }
}
