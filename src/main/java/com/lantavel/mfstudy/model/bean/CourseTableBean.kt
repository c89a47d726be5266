/*
 * Models a response whose payload is a list of schedule entries, each tying a course and chapter
 * to live and planned times.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CourseTableBean : BaseResponseBean<ArrayList<CourseTableBean.CourseTableItemBean>>(),Serializable{

    /**
     * Only course_id and chapter_id are non-null; every other field may be null.
     */
    data class CourseTableItemBean(
                val course_id: String,
                val course_title: String?,
                val subject_title: String?,
                val type: String?,
                val type_plan: String?,
                val chapter_id: String,
                val chapter_title: String?,
                val live_time: String?,
                val live_date: String?,
                val live_time_plan: String?):Serializable

}
