/*
 * Serializable response models for a course list: the response holds a list of DataBean groups,
 * each with raw course_list items, and each CourseItemBean can carry teachers and SubjectItemBean
 * chapters. Filtering happens on read, because courseList builds a filtered list each time it is
 * accessed.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CourseListBean :BaseResponseBean<ArrayList<CourseListBean.DataBean>>(),Serializable{

    data class DataBean(val id:String?, val name:String?,val course_list:ArrayList<CourseItemBean>?):Serializable{
        val courseList: ArrayList<CourseItemBean>?
            get() {
                // A null course_list gives null rather than an empty list, so callers must tell
                // "absent" apart from "empty".
                if (course_list==null){
                    return null
                }
                // The list is new on every access, so course_list is never changed; for example,
                // types "1", "8", "2" give two items.
                val list = ArrayList<CourseItemBean>()
                for (bean : CourseItemBean in course_list) {
                    if (!bean.isFliter){
                        list += bean
                    }
                }
                return list
            }
    }

    /**
     * is_learn is a var, so it can be changed after parsing.
     */
    data class CourseItemBean(val course_id:String,
                              val updated_at:String?,
                              val title:String?,
                              val subtitle:String?,
                              val type:String,
                              var is_learn:String?,
                              val course_teacher: ArrayList<CourseGuessBean.Teacher>?,
                              val subject: ArrayList<SubjectItemBean>?):Serializable{

        // items of type "8" are left out of DataBean.courseList
        val isFliter:Boolean
        get() = type=="8"

    }

    data class SubjectItemBean(val title:String?,
                               val chapter_id:String,
                               val subtitle:String?,
                               val pc_description:String?,
                               val m_description:String?,
                               val lock_mark:String?,
                               val is_lock:String,
                               var is_learn:String?):Serializable
}
