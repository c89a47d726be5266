/*
 * Models a response carrying a list of live-session notices; each item pairs course and chapter
 * ids with optional texts and optional live schedule data.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class LiveNoticeBean : BaseResponseBean<ArrayList<LiveNoticeBean.LiveNoticeItemBean>>(),
    Serializable {
    data class LiveNoticeItemBean(
        val course_id: String,
        val chapter_id: String,
        val title: String?,
        val subtitle: String?,
        val subject_title: String?,
        val pc_description: String?,
        val m_description: String?,
        val is_lock: String?,
        val lesson_bokecc: LessonBokecc?
    ) : Serializable

    /**
     * Only live_id and type are non-null; the times and plan fields are kept as raw nullable
     * strings.
     */
    data class LessonBokecc(
        val live_id: String,
        val type: String,
        val type_plan: String?,
        val start_time: String?,
        val end_time: String?,
        val status_plan: String?
    ) :
        Serializable
}
