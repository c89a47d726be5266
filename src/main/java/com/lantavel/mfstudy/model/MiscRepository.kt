package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerUtils
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.model.bean.ArticleInfoBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.net.retrofit.RetrofitManager

import io.reactivex.Observable

/**
 * Each call builds a Retrofit request and composes ioToMain, so the request runs off the main
 * thread and results arrive on the main thread; nothing is cached here.
 */
class MiscRepository : BaseModel() {

    fun getAppVersion(): Observable<AppVersionBean> {
        return RetrofitManager.service.appVersion()
                .compose(SchedulerUtils.ioToMain())
    }

    fun getArticleInfo(type: String): Observable<ArticleInfoBean> {
        return RetrofitManager.service.articleInfo(type)
                .compose(SchedulerUtils.ioToMain())
    }

    /**
     * contact is nullable and passed through as is; the service decides whether a missing contact
     * is allowed.
     */
    fun submitComment(userID: String, content: String, contact: String?): Observable<EmptyBean> {
        return RetrofitManager.service.submitComment(userID, content, contact)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getShareInfo(settingKey: String): Observable<ShareInfoBean> {
        return RetrofitManager.service.shareInfo(settingKey)
                .compose(SchedulerUtils.ioToMain())
    }
}
