package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.CourseNotExpireListBean
import com.lantavel.mfstudy.model.bean.CourseTableBean
import com.lantavel.mfstudy.model.bean.EnterClassGroupBean
import com.lantavel.mfstudy.model.bean.ExamTimeBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class CourseModel : BaseModel() {
    fun getCourseDetail(chapterID: String, courseID: String): Observable<CourseDetailBean> {
        return ApiManager.getService2()
                .getCourseDetail(chapterID, courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * This request takes no course or chapter argument.
     */
    fun getCourseTable(): Observable<CourseTableBean> {
        return ApiManager.getService2()
                .getCourseTable()
                .compose(SchedulerProvider.ioToMain())
    }

    fun getExamTime(courseID: String): Observable<ExamTimeBean> {
        return ApiManager.getService2()
                .getExamTime(courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * All methods here share one pattern: build the getService2() request, then apply ioToMain
     * before returning.
     */
    fun getSubjectTitle(courseID: String): Observable<SubjectTitleBean> {
        return ApiManager.getService2()
                .getSubjectTitle(courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * The chapter ID comes before the course ID, in the same order as getCourseDetail.
     */
    fun getEnterClassGroup(chapterID: String, courseID: String): Observable<EnterClassGroupBean> {
        return ApiManager.getService2()
                .getEnterClassGroup(chapterID, courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * This request takes no arguments.
     */
    fun getCourseNotExpireList(): Observable<CourseNotExpireListBean> {
        return ApiManager.getService2()
                .getCourseNotExpireList()
                .compose(SchedulerProvider.ioToMain())
    }

}
