/*
 * Exposes course data (details, schedule, exam time, subject titles, class group, unexpired
 * courses and recommended courses) as Observables from ApiManager.service. The class declares no
 * fields, so its methods carry no shared state and can be called in any order. Method names do not
 * always match the service calls they make.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.CourseNotExpireListBean
import com.lantavel.mfstudy.model.bean.CourseTableBean
import com.lantavel.mfstudy.model.bean.EnterClassGroupBean
import com.lantavel.mfstudy.model.bean.ExamTimeBean
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class CourseModel : BaseModel() {
    /**
     * chapterID is passed before courseID, in the order getCourseDetail on the service takes them,
     * and both are sent unchanged.
     */
    fun getCourseDetail(chapterID: String, courseID: String): Observable<CourseDetailBean> {
        return ApiManager.service
                .getCourseDetail(chapterID, courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Named for the table but backed by getCourseSchedule. No parameters are sent, so callers
     * cannot narrow the result from here.
     */
    fun getCourseTable(): Observable<CourseTableBean> {
        return ApiManager.service
                .getCourseSchedule()
                .compose(SchedulerProvider.ioToMain())
    }

    fun getExamTime(courseID: String): Observable<ExamTimeBean> {
        return ApiManager.service
                .getExamTime(courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * All methods here share one pattern: build the service request, then apply ioToMain
     * before returning.
     */
    fun getSubjectTitle(courseID: String): Observable<SubjectTitleBean> {
        return ApiManager.service
                .getSubjectTitle(courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * Backed by the service's getClassGroup, with the same chapterID-then-courseID order as
     * getCourseDetail.
     */
    fun getEnterClassGroup(chapterID: String, courseID: String): Observable<EnterClassGroupBean> {
        return ApiManager.service
                .getClassGroup(chapterID, courseID)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getCourseNotExpireList(): Observable<CourseNotExpireListBean> {
        return ApiManager.service
                .getNotExpireCourses()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * isPage is "1" for the paged list and "0" for the home preview.
     */
    fun getNiceCourse(isPage: String, page: Int): Observable<NiceCourseBean> {
        return ApiManager.service
                .getNiceCourse(isPage, page)
                .compose(SchedulerProvider.ioToMain())
    }

}
