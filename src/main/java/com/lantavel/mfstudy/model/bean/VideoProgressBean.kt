/*
 * Response wrapper whose payload is one progress record for a course, with progress and total kept
 * as strings rather than numbers.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * description: 课程进度
 */
class VideoProgressBean : BaseResponseBean<VideoProgressBean.DataBean>(), Serializable {
    /**
     * Only id, course_id and progress are required.
     */
    data class DataBean(
        val id: String,
        val user_id: String?,
        val chapter_id: String?, //章节ID
        val course_id: String, //课程id
        val progress: String,
        val previous: String?,
        val total: String?, //总的学习进度
        val status: String?,
        val type: String?
    ) : Serializable
}
