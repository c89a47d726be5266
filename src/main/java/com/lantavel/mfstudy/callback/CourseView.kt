/*
 * Screen contract that receives a list of courses, which may be null, to display.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CourseListBean

interface CourseView {

    interface View2 : BaseView {
        fun showCourses(courses: ArrayList<CourseListBean.DataBean>?)
    }
}
