/*
 * Paged course response that reuses the PageBean wrapper, so each page's items deserialize as
 * DataItem entries.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * 名师好课
 */
class NiceCourseBean : PageBean<NiceCourseBean.DataItem>(), Serializable {
    /**
     * Every field is a nullable string, so values such as is_free or base_members need parsing
     * before any numeric use.
     */
    data class DataItem(
                        val course_id:String?,
                        val subject_id:String?,
                        val course_title:String?,
                        val subject_title:String?,
                        val course_type:String?,
                        val learn_type:String?,
                        val is_free:String?,
                        val thumb:String?,
                        val base_members:String?,
                        val tag:String?
    ):Serializable
}
