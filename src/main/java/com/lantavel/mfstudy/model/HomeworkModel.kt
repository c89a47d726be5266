/*
 * Covers the homework flow over ApiManager.service: listing homework, loading a work's questions,
 * saving an answer, and adding a question to or removing it from a saved list. Each method only
 * forwards its arguments and composes with SchedulerProvider.ioToMain. Nothing is cached, so
 * answers and favourites go to the server on every call.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.HomeworkBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

/**
 * Describe: 作业功能接口
 */
class HomeworkModel : BaseModel() {

    /**
     * count and corner are required ints here, unlike the nullable String corner in other models;
     * workDate and workStatus may be null.
     */
    fun getHomeworks(count: Int, corner: Int, workDate: String?, workStatus: String?): Observable<HomeworkBean> {
        return ApiManager.service.getHomeworkList(count, corner, workDate, workStatus)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getQuestions(course_id: String, work_id:String, course_chapter_id: String, count: Int, corner: String?): Observable<QuestionsBean> {
        return ApiManager.service.getWorkQuestions(course_id, work_id, course_chapter_id, count, corner)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Both the user's answer and the true answer are sent along with k_id, and nothing here
     * compares them.
     */
    fun submitAnswer(work_id: String, question_id: String, userAnswer: String, trueAnswer: String, k_id: String): Observable<EmptyBean> {
        return ApiManager.service.saveWorkResult(work_id, question_id, userAnswer, trueAnswer, k_id)
                .compose(SchedulerProvider.ioToMain())
    }

    fun favoriteQuestion(questionID: String): Observable<EmptyBean> {
        return ApiManager.service.addFavoriteQuestion(questionID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Removal goes through the service's deleteWrongQuestion endpoint.
     */
    fun unfavoriteQuestion(questionID: String): Observable<EmptyBean> {
        return ApiManager.service.deleteWrongQuestion(questionID)
                .compose(SchedulerProvider.ioToMain())
    }
}
