/*
 * Models a response carrying a flat list of items, each with nullable id, name and count.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CourseRecordNewBean : BaseResponseBean<ArrayList<CourseRecordNewBean.DataBean>>(),Serializable {
    data class DataBean(val id: String?,
                         val name: String?,
                         var count: String?):Serializable
}
