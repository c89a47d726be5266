package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.model.bean.VideoPreviousBean
import com.lantavel.mfstudy.model.bean.WorkStatusBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2

/**
 * Describe: 课程列表
 */
class CourseModel2 : BaseModel() {

    /**
     * corner is nullable and forwarded unchanged; classify selects the course list.
     */
    fun getCourseList(classify: String, corner: String?): h_2<CourseListBean> {
        return ApiManager.service2.getCourseList(classify, corner)
                .a(SchedulerProvider.ioToMain())
    }

    fun getVideoPreviews(): h_2<VideoPreviousBean> {
        return ApiManager.service2.getPreviousVideo()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * Despite the name, this calls deletePreviousVideo and returns an empty bean.
     */
    fun getCourseStatus(): h_2<EmptyBean> {
        return ApiManager.service2.deletePreviousVideo()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * Every call here is wrapped with ioToMain so subscribers run on the main thread.
     */
    fun getLiveNotices(): h_2<LiveNoticeBean> {
        return ApiManager.service2.getLiveNotice()
                .a(SchedulerProvider.ioToMain())
    }

    fun getWorkStatus(): h_2<WorkStatusBean> {
        return ApiManager.service2.getWorkStatus()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * Same request as HomeModel.getAdverts; the two must be kept in sync if the parameters change.
     */
    fun getAdvertById(id: String, begin: String?): h_2<AdvertBean> {
        return ApiManager.service2.getAdvert(id, begin)
                .a(SchedulerProvider.ioToMain())
    }
}
