/*
 * Fetches paged learning records of two kinds, videos and questions, both parsed as
 * LearnRecordBean. page is a String and corner is nullable, and each is forwarded unchanged with
 * SchedulerProvider.ioToMain applied.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.LearnRecordBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class LearnRecordModel : BaseModel() {


    fun getLearnRecordVideos(page: String, corner: String?): Observable<LearnRecordBean> {
        return ApiManager.service.getLearnRecordVideo(page, corner)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getLearnRecordQuestions(page: String, corner: String?): Observable<LearnRecordBean> {
        return ApiManager.service.getLearnRecordQuestion(page, corner)
                .compose(SchedulerProvider.ioToMain())
    }
}
