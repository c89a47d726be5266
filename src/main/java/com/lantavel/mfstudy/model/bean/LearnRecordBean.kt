/*
 * Models a paged learning-record response: the base response wraps a DataBean whose data lists
 * RecordGroups, each pairing a date with its RecordItems. Every field is a nullable String as
 * received, so numeric checks on an item parse on each call. RecordGroup also carries a mutable
 * recordType, 0 until assigned, alongside the constants 1 and 2.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable

class LearnRecordBean : BaseResponseBean<LearnRecordBean.DataBean>(), Serializable {

    data class RecordItem(
            val id: String?,
            val user_id: String?,
            val course_id: String?,
            val subject_id: String?,
            val created_at: String?,
            val updated_at: String?,
            val course_title: String?,
            val progress: String?,
            val previous: String?,
            val total: String?,
            val status: String?,
            val type: String?,
            val chapter_id: String?,
            val parent_id: String?,
            val son_data: String?,
            val video_id: String?,
            val video_title: String?,
            val subject_title: String?,
            val stage_title: String?,
            val course_thumb: String?,
            val chapter_title: String?,
            val course_chapter_id: String?,
            val test_id: String?,
            val rule_tag: String?,
            val score: String?,
            val result_id: String?,
            val do_points: String?,
            val all_count: String?
    ) : Serializable {
        /**
         * True only when test_id parses as a positive Int. Null, "", "0", "-3" and "abc" all give
         * false. TextUtils.isEmpty also returns true for null, so the !! is only reached with
         * text.
         */
        fun isExamTest() =
                if (TextUtils.isEmpty(test_id))
                    false
                else
                    try {
                        test_id!!.toInt() > 0
                    } catch (e: Exception) {
                        false
                    }

        /**
         * Uses the same rule on result_id: "12" gives true, while "1.5" gives false because toInt
         * rejects decimals.
         */
        fun isExamMode() =
                if (TextUtils.isEmpty(result_id))
                    false
                else
                    try {
                        result_id!!.toInt() > 0
                    } catch (e: Exception) {
                        false
                    }

        // A non-empty stage title takes precedence over the stored label
        var index: String? = "教学视频"
            get() {
                // The getter never returns null, because a null backing field falls back to the
                // default label. Being declared in the body, index is left out of equals, hashCode
                // and copy.
                return when {
                    this.stage_title != null && this.stage_title != "" -> this.stage_title
                    field != null -> field
                    else -> "教学视频"
                }
            }
    }

    data class RecordGroup(
            val date: String?,
            val list: ArrayList<RecordItem>?
    ) : Serializable {
        companion object {
            const val RECORD_VIDEO = 1
            const val RECORD_QUESTION = 2
        }

        /**
         * Declared outside the constructor, so it is excluded from equals and copy. Its start
         * value of 0 matches neither constant.
         */
        var recordType = 0
    }

    /**
     * Pagination values stay as strings, so callers must parse them before doing arithmetic.
     */
    data class DataBean(
            val current_page: String?,
            val from: String?,
            val last_page: String?,
            val next_page_url: String?,
            val per_page: String?,
            val prev_page_url: String?,
            val to: String?,
            val total: String?,
            val data: ArrayList<RecordGroup>?
    ) : Serializable
}
