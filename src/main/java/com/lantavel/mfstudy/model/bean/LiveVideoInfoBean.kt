/*
 * Models a response whose payload is one live lesson: its chapter and course ids, descriptions, an
 * optional purchase link, optional viewer identity and optional live-room details, all
 * Serializable so the whole object graph can be Java-serialized.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class LiveVideoInfoBean :
    BaseResponseBean<LiveVideoInfoBean.DataBean>(), java.io.Serializable {
    data class DataBean(
        val chapter_id: String,
        val title: String,
        val course_id: String,
        val pc_description: String?,
        val m_description: String?,
        val goods_id: String?,
        val goods_url: String?,
        val user_info: UserInfo?,
        val lesson_bokecc: LessonBokeCC?
    ) : java.io.Serializable

    data class UserInfo(
        val username: String?,
        val uid: String
    ) : Serializable


    /**
     * live_id, user_id and view_token are non-null; flags such as has_doc and values such as
     * countdown stay as unparsed strings.
     */
    data class LessonBokeCC(
        val live_id: String,
        val user_id: String,
        val view_token: String,
        val type: String?,
        val has_doc: String?,
        val has_comment: String?,
        val background: String?,
        val start_time: String?,
        val end_time: String?,
        val countdown: String?
    ) : java.io.Serializable
}
