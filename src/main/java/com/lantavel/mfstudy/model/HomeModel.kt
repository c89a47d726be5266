package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseGuessBean
import com.lantavel.mfstudy.model.bean.GroupBuyBean
import com.lantavel.mfstudy.model.bean.MessageBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

/**
 * Describe: 首页data layer
 */
class HomeModel : BaseModel() {


    /**
     * Each getter here only forwards to service2 and applies ioToMain, so subscribers receive
     * results on the main thread.
     */
    fun getMessages(type: String): Observable<MessageBean> {
        return ApiManager.service2.getMessageList(type)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getGroupBuys(): Observable<GroupBuyBean> {
        return ApiManager.service2.getAppActive()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * begin is nullable and passed through unchanged; CourseModel2.getAdvertById issues the same
     * call.
     */
    fun getAdverts(id: String, begin: String?): Observable<AdvertBean> {
        return ApiManager.service2.getAdvert(id, begin)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * No parameters; the server decides which course guesses to return.
     */
    fun getCourseGuesses(): Observable<CourseGuessBean> {
        return ApiManager.service2.getCourseGuess()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * classifyID is passed straight through as the filter for the recent-questions request.
     */
    fun getSubjectQuestions(classifyID: String): Observable<SubjectQuestionBean> {
        return ApiManager.service2.getRecentQuestions(classifyID)
                .compose(SchedulerProvider.ioToMain())
    }
}
