/*
 * Models a response whose payload is a list of courses, each with an optional subject list whose
 * items may carry a record of a count and a subject id.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CourseRecordBean : BaseResponseBean<ArrayList<CourseRecordBean.CourseItemBean>>(),Serializable{

    /**
     * Only course_id and type are non-null; subject is var, so it can be replaced after
     * construction.
     */
    data class CourseItemBean(val course_id: String,
                                val updated_at: String?,
                                val title: String?,
                                val subtitle: String?,
                                val type: String,
                                val is_learn: String?,
                                var subject: ArrayList<SubjectItemBean>?):Serializable

    data class SubjectItemBean(val title: String?,
                               val chapter_id: String,
                               val recordData: RecordData?):Serializable

    data class RecordData(
        var count: String,
        val params: ParamsBean
    ):Serializable

    data class ParamsBean(
        val subject_id: String
    ):Serializable


}
