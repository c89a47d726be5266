package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.CourseNotExpireListBean
import com.lantavel.mfstudy.model.bean.CourseTableBean
import com.lantavel.mfstudy.model.bean.EnterClassGroupBean
import com.lantavel.mfstudy.model.bean.ExamTimeBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2

class CourseModel : BaseModel() {
    fun getCourseDetail(chapterID: String, courseID: String): h_2<CourseDetailBean> {
        return ApiManager.getService2()
                .getCourseDetail(chapterID, courseID)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * This request takes no course or chapter argument.
     */
    fun getCourseTable(): h_2<CourseTableBean> {
        return ApiManager.getService2()
                .getCourseTable()
                .a(SchedulerProvider.ioToMain())
    }

    fun getExamTime(courseID: String): h_2<ExamTimeBean> {
        return ApiManager.getService2()
                .getExamTime(courseID)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * All methods here share one pattern: build the getService2() request, then apply ioToMain
     * before returning.
     */
    fun getSubjectTitle(courseID: String): h_2<SubjectTitleBean> {
        return ApiManager.getService2()
                .getSubjectTitle(courseID)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * The chapter ID comes before the course ID, in the same order as getCourseDetail.
     */
    fun getEnterClassGroup(chapterID: String, courseID: String): h_2<EnterClassGroupBean> {
        return ApiManager.getService2()
                .getEnterClassGroup(chapterID, courseID)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * This request takes no arguments.
     */
    fun getCourseNotExpireList(): h_2<CourseNotExpireListBean> {
        return ApiManager.getService2()
                .getCourseNotExpireList()
                .a(SchedulerProvider.ioToMain())
    }

}
