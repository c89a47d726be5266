/*
 * Models a paged comment-list response for short videos, carried as the data payload of
 * BaseResponseBean. DataBean holds one page's counters, all as strings, plus its comments. Each
 * Comment may name its parent through ParentInfo. It can also keep its own nested page of replies
 * in subCommentList, with page and isLast tracking how far those replies were loaded.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils

import java.io.Serializable
import java.util.ArrayList

class ShortVideoCommentListBean : BaseResponseBean<ShortVideoCommentListBean.DataBean>(), Serializable {
    data class DataBean(var total: String?,
                        var current: String?,
                        var last: String?,
                        var num: String?,
                        val next_url: String?,
                        val prev_url: String?,
                        val data: ArrayList<Comment>?) : Serializable

    data class Comment(val id: String?,
                       val short_video_id: String?,
                       val parent_id: String?,
                       val content: String?,
                       var likes: String?,
                       var is_like: String?,
                       var replies: String?,
                       val avatar: String?,
                       val username: String?,
                       val time: String?,
                       val parent_info: ParentInfo?,
                       val comment_id: String?,
                       val user_id: String?,
                       val status: String?,
                       val updated_at: String?,
                       val created_at: String?) : Serializable {
        /**
         * Body properties such as page, isLast, parentCommentID and subCommentList are outside the
         * constructor, so data-class equals, hashCode and copy ignore them; the getter turns a
         * stored 0 into 1.
         */
        var page = 1
            get() = if (field == 0) 1 else field

        /**
         * 是否已经到最后
         */
        var isLast: Boolean = false
        /**
         * 父评论id
         */
        var parentCommentID: String? = null
        var subCommentList: DataBean? = null

        /// 点赞逻辑判断
        fun isLike(): Boolean {
            // Only the exact text "1" counts as liked; null, "0" or anything else gives false.
            return if (is_like == null) false else is_like == "1"
        }

        /// 是否有 parent_info 为子view；否则为父ViewHolder
        fun isChildView(): Boolean {
            // A comment is a child only when parent_info exists and its parent_id is non-empty; a
            // parent_info with null or "" parent_id still counts as top-level.
            return !(parent_info == null || TextUtils.isEmpty(parent_info?.parent_id))
        }

    }

    data class ParentInfo(val parent_id: String?,
                          val parent_avater: String?,
                          val parent_username: String?,
                          val parent_content: String?) : Serializable

}
