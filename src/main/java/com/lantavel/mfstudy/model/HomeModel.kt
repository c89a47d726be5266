/*
 * Home screen data layer that forwards each request to ApiManager.service and composes the result
 * with SchedulerProvider.ioToMain, keeping no state between calls. No method reads another's
 * result, so calls may be made in any order.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ArticleBean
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
     * Each getter here only forwards to service and applies ioToMain, so subscribers receive
     * results on the main thread.
     */
    fun getMessages(type: String): Observable<MessageBean> {
        return ApiManager.service.getMessageList(type)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getGroupBuys(): Observable<GroupBuyBean> {
        // Group-buy data comes from the service's getAppActive endpoint.
        return ApiManager.service.getAppActive()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * begin is optional and passed through, null included; CourseModel2.getAdvertById makes the
     * same call.
     */
    fun getAdverts(id: String, begin: String?): Observable<AdvertBean> {
        return ApiManager.service.getAdvert(id, begin)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getCourseGuesses(): Observable<CourseGuessBean> {
        return ApiManager.service.getCourseGuess()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * classifyID picks the subject whose recent questions getRecentQuestions returns.
     */
    fun getSubjectQuestions(classifyID: String): Observable<SubjectQuestionBean> {
        return ApiManager.service.getRecentQuestions(classifyID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * page and pageSize reach the server untouched, so values such as page 0 or a negative size
     * are not checked here.
     */
    fun getArticleList(page: Int, pageSize: Int): Observable<ArticleBean> {
        return ApiManager.service.getArticleList(page, pageSize)
                .compose(SchedulerProvider.ioToMain())
    }
}
