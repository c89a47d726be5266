/*
 * Wraps a response whose payload is a list of notification entries, each tied to a short video and
 * a sending user.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShortVideoNotifyListBean : BaseResponseBean<ArrayList<ShortVideoNotifyListBean.DataBean>>(), Serializable {
    data class DataBean(
            val id: String?,
            val short_video_id: String?,
            val type: String?,
            val time: String?,
            val username: String?,
            val from_user_avatar: String?,
            val from_user_username: String?,
            val video_comment: String?,
            val video_img: String?,
            val content: String?
    ) : Serializable {
        /**
         * Only type "2" counts as a like, so null or any other type gives false.
         */
        fun isLike(): Boolean = type == "2"
    }
}
