/*
 * Response model whose payload is a list of DataBean rows. Each row carries course, subject,
 * chapter and test identifiers plus progress figures such as wrong count and right percent, all
 * held as nullable strings.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

class SubjectQuestionBean : BaseResponseBean<ArrayList<SubjectQuestionBean.DataBean>>(), Serializable {
    data class DataBean(val course_id: String?, val subject_id: String?, val chapter_id: String?, val test_id: String?,
                        val cid: String?, val redo: String?, val user_id: String?, val rule_tag: String?,
                        val do_points: String?, val wrong_count: String?, val right_percent: String?,
                        val title: String?, val classify_id: String?,
                        val course_chapter_id: String? = null) : Serializable {
        /** false marks the placeholder entry shown as the "more" tile; server entries leave it null. */
        var isItem: Boolean? = null

        /**
         * Builds an entry whose thirteen constructor fields are all null, with course_chapter_id
         * left at its default; only isItem is set.
         */
        constructor(isItem: Boolean) : this(null, null, null, null, null, null, null, null, null, null, null, null, null) {
            this.isItem = isItem
        }
    }
}
