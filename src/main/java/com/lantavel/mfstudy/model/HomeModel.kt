package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseGuessBean
import com.lantavel.mfstudy.model.bean.GroupBuyBean
import com.lantavel.mfstudy.model.bean.MessageBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2

/**
 * Describe: 首页data layer
 */
class HomeModel : BaseModel() {


    /**
     * Each getter here only forwards to service2 and applies ioToMain, so subscribers receive
     * results on the main thread.
     */
    fun getMessages(type: String): h_2<MessageBean> {
        return ApiManager.service2.getMessageList(type)
                .a(SchedulerProvider.ioToMain())
    }

    fun getGroupBuys(): h_2<GroupBuyBean> {
        return ApiManager.service2.getAppActive()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * begin is nullable and passed through unchanged; CourseModel2.getAdvertById issues the same
     * call.
     */
    fun getAdverts(id: String, begin: String?): h_2<AdvertBean> {
        return ApiManager.service2.getAdvert(id, begin)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * No parameters; the server decides which course guesses to return.
     */
    fun getCourseGuesses(): h_2<CourseGuessBean> {
        return ApiManager.service2.getCourseGuess()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * classifyID is passed straight through as the filter for the recent-questions request.
     */
    fun getSubjectQuestions(classifyID: String): h_2<SubjectQuestionBean> {
        return ApiManager.service2.getRecentQuestions(classifyID)
                .a(SchedulerProvider.ioToMain())
    }
}
