/*
 * View contract for an exercise report: report detail, a single question, and, after submission,
 * the elapsed time, correct count and accuracy, all passed as strings.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ExerciseReportDetailBean
import com.lantavel.mfstudy.model.bean.QuestionsBean

interface ExerciseReportCallback {
    interface Callback : BaseView {
        fun onReport(report: ExerciseReportDetailBean.DataBean)
        fun onQuestion(question: QuestionsBean.DataBean)
        fun onReportSubmitted(elapsedTime: String, correctCount: String, accuracyCount: String)
    }
}
