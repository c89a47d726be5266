/*
 * Screen contract that either lists course records or shows an empty state through showEmpty.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CourseRecordBean

interface CourseRecordView {
    interface View : BaseView {
        fun showCourseRecords(records: ArrayList<CourseRecordBean.CourseItemBean>)
        fun showEmpty()
    }
}
