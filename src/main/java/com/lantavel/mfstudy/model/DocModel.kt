/*
 * Fetches document lists and document info through ApiManager.service, each with ioToMain applied.
 * Two methods return the same DocListBean from different endpoints: one scoped by chapter and
 * course, the other by chapter alone.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.DocInfoBean
import com.lantavel.mfstudy.model.bean.DocListBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class DocModel : BaseModel() {
    /**
     * Despite its name this calls getDocSubjects, not getDocList; getDocListByChapter is the
     * method that uses the service's getDocList.
     */
    fun getDocList(chapterID: String, courseID: String): Observable<DocListBean> {
        return ApiManager.service
                .getDocSubjects(chapterID, courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getDocListByChapter(chapterID: String): Observable<DocListBean> {
        return ApiManager.service
                .getDocList(chapterID)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getDocInfo(chapterID: String): Observable<DocInfoBean> {
        return ApiManager.service
                .getDocInfo(chapterID)
                .compose(SchedulerProvider.ioToMain())
    }
}
