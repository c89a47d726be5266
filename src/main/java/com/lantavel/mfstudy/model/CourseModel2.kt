/*
 * Groups course-page service calls behind one model: course list, previous videos, live notices,
 * work status and adverts. Each method only forwards its arguments to ApiManager.service and
 * composes the result with SchedulerProvider.ioToMain. The methods share no state, so they can be
 * called in any order.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.model.bean.VideoPreviousBean
import com.lantavel.mfstudy.model.bean.WorkStatusBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

/**
 * Describe: 课程列表
 */
class CourseModel2 : BaseModel() {

    /**
     * corner is nullable and is forwarded as is, null included.
     */
    fun getCourseList(classify: String, corner: String?): Observable<CourseListBean> {
        return ApiManager.service.getCourseList(classify, corner)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getVideoPreviews(): Observable<VideoPreviousBean> {
        return ApiManager.service.getPreviousVideo()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Issues the service's deletePreviousVideo request and returns its EmptyBean result.
     */
    fun getCourseStatus(): Observable<EmptyBean> {
        return ApiManager.service.deletePreviousVideo()
                .compose(SchedulerProvider.ioToMain())
    }

    fun getLiveNotices(): Observable<LiveNoticeBean> {
        return ApiManager.service.getLiveNotice()
                .compose(SchedulerProvider.ioToMain())
    }

    fun getWorkStatus(): Observable<WorkStatusBean> {
        return ApiManager.service.getWorkStatus()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Makes the same request as HomeModel.getAdverts: id and the nullable begin go straight to
     * service.getAdvert.
     */
    fun getAdvertById(id: String, begin: String?): Observable<AdvertBean> {
        return ApiManager.service.getAdvert(id, begin)
                .compose(SchedulerProvider.ioToMain())
    }
}
