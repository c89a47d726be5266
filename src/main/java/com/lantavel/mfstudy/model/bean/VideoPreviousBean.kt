/*
 * Response wrapper whose payload describes one earlier video: course, subject and optional chapter
 * identifiers with their titles and video types.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class VideoPreviousBean: BaseResponseBean<VideoPreviousBean.DataBean>(), Serializable {

    /**
     * Course and subject ids and names are non-null. Every other field may be absent.
     */
    data class DataBean(
        val title: String?,
        val chapter_id: String?, //章节ID
        val course_id: String, //课程id
        val course_name: String, //课程名称
        val course_thumb: String?, //课程缩略图
        val subject_id: String,
        val subject_title: String,
        val parent_title: String?,
        val video_type: String?,
        val video_type_plan: String?
    ) : Serializable
}
