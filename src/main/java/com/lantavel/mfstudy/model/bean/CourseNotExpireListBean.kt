/*
 * Serializable response model that lists courses, each with a required id and an optional name.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CourseNotExpireListBean :BaseResponseBean<ArrayList<CourseNotExpireListBean.DataBean>>(),Serializable{
    data class DataBean(val id:String,
                        val course_name:String?):Serializable
}
