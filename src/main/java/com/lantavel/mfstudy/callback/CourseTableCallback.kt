/*
 * View contract for a course table: column titles, table rows, and a separate signal when nothing
 * loaded.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CourseTableBean

interface CourseTableCallback {
    interface Callback : BaseView {
        fun onTableTitles(titles: ArrayList<String>)
        fun onCourseTableItems(tableItems: ArrayList<CourseTableBean.CourseTableItemBean>)
        fun onLoadEmpty()
    }
}
