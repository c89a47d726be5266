/*
 * Response bean whose payload is a single DataBean holding one nullable course_id.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class FreeCourseIDBean : BaseResponseBean<FreeCourseIDBean.DataBean>(), Serializable {
    data class DataBean(
        val course_id: String?
    ):Serializable
}
