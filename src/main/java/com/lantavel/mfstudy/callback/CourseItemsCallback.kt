/*
 * View contract delivering a course's item list, which may arrive as null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CourseDetailBean

interface CourseItemsCallback {
    interface Callback : BaseView {
        fun onCourseItems(courseItems: ArrayList<CourseDetailBean.CourseItem>?)
    }
}
