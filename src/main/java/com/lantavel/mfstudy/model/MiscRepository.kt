/*
 * Wraps four unrelated service requests (app version, article info, user suggestions, a named
 * setting) so that each returns an Observable already composed with SchedulerProvider.ioToMain().
 * No state is kept between calls, and callers only need to subscribe.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.model.bean.ArticleInfoBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.net.ApiManager

import io.reactivex.Observable

class MiscRepository : BaseModel() {

    fun getAppVersion(): Observable<AppVersionBean> {
        return ApiManager.service.getAppVersion()
                .compose(SchedulerProvider.ioToMain())
    }

    fun getArticleInfo(type: String): Observable<ArticleInfoBean> {
        return ApiManager.service.getArticleInfo(type)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Calls the service's submitSuggestion endpoint, not a comment endpoint. contact may be null
     * and is passed through as is.
     */
    fun submitComment(userID: String, content: String, contact: String?): Observable<EmptyBean> {
        return ApiManager.service.submitSuggestion(userID, content, contact)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Reads through the generic getSetting endpoint. The key the caller chooses selects the
     * setting, and the response is typed as ShareInfoBean.
     */
    fun getShareInfo(settingKey: String): Observable<ShareInfoBean> {
        return ApiManager.service.getSetting(settingKey)
                .compose(SchedulerProvider.ioToMain())
    }
}
