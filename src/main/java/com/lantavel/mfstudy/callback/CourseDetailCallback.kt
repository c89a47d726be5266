/*
 * View contract for a course screen receiving subject titles, course detail, exam time and
 * adverts, all non-null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.ExamTimeBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean

interface CourseDetailCallback {
    interface Callback : BaseView {
        fun onSubjectTitles(subjectTitles: ArrayList<SubjectTitleBean.DataBean>)
        fun onCourseDetail(courseDetail: CourseDetailBean.DataBean)
        fun onExamTime(examTime: ExamTimeBean.DataBean)
        /**
         * Takes the same payload as onCourseDetail, under its own name so a refresh can be told
         * apart from the first load.
         */
        fun onCourseDetailRefresh(courseDetail: CourseDetailBean.DataBean)
        fun onAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>)
    }
}
