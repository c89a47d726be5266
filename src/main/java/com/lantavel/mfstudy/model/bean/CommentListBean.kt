/*
 * Response bean whose payload is a list of comment items, each serializable.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CommentListBean : BaseResponseBean<ArrayList<CommentListBean.CommentItemBean>>(), Serializable {
    /**
     * Fields are all strings; only replies can be reassigned after construction.
     */
    data class CommentItemBean(
        val id: String,
        val parent_id: String,
        val user_id: String,
        val content: String,
        val source_type: String,
        val source_id: String,
        var replies: String,
        val created_at: String,
        val updated_at: String
    ) : Serializable
}
