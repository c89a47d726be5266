/*
 * Models a paged short-video list response, with BaseResponseBean carrying a DataItem of string
 * paging fields and a nullable list of DataBean entries. Each entry can embed a comment and a play
 * signature taken from other beans.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShortVideoListBean : BaseResponseBean<ShortVideoListBean.DataItem>(), Serializable {
    data class DataItem(
            var total: String?,
            var current: String?,
            var last: String?,
            var num: String?,
            val next_url: String?,
            val prev_url: String?,
            val data: ArrayList<DataBean>?
    ) : Serializable

    data class DataBean(
            val id: String?,
            val title: String?,
            val tags: String?,
            var replies: String?,
            val content: String?,
            val logo: String?,
            val video_key: String?,
            var likes: String?,
            var is_like: String?,
            val video_id: String?,
            val width: String?,
            val height: String?,
            var comment: ShortVideoCommentListBean.Comment?,
            var sign: ShortVideoPlayInfoBean.DataBean?
    ) : Serializable {
        /**
         * Only the exact string "1" counts as liked, so null, "0" or any other value gives false.
         */
        fun isLike(): Boolean = is_like != null && is_like == "1"
    }

}
