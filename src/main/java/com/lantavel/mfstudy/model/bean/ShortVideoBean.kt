/*
 * Holds a page of short videos whose items feed the player as URL-based sources. Each item exposes
 * its video_url, logo as first frame and video_id through PlayerSource, supplies no VidSts source,
 * and reports like state from is_like.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidSts
import com.lantavel.mfstudy.ui.widget.player.PlayerSource
import java.io.Serializable

class ShortVideoBean : BaseResponseBean<ShortVideoBean.DataBean>(), Serializable {

    /**
     * Paging counters are mutable strings, so they must be parsed before arithmetic.
     */
    data class DataBean(
        var total: String?,
        var current: String?,
        var last: String?,
        var num: String?,
        val next_url: String?,
        val prev_url: String?,
        val data: ArrayList<DataItem>?
    ) : Serializable

    data class DataItem(
            val id: String?,
            val title: String?,
            val tags: String?,
            val content: String?,
            val logo: String?,
            val video_id: String?,
            val video_key: String?,
            val width: String?,
            val height: String?,
            val video_url: String?,
        var play_num: String?,
            var likes: String?,
            var replies: String?,
            var is_like: String? // "1" 表示已点赞
    ):  Serializable, PlayerSource {

        fun isEnable(): Boolean = !TextUtils.isEmpty(video_url)
        override fun getUrlSource(): UrlSource {
            val source = UrlSource()
            // A null video_url leaves the source without a URI instead of failing; isEnable
            // detects this case.
            video_url?.also { source.setUri(it) }
            return source
        }

        override fun getVidStsSource(): VidSts? = null

        /**
         * A null or empty logo both yield an empty string, so callers never receive null.
         */
        override fun getFirstFrame() = if (!TextUtils.isEmpty(logo)) logo!! else ""

        override fun getUUID() = video_id ?: ""

        override fun getSourceType() = "UrlSource"

        fun isLike(): Boolean {
            return is_like != null && is_like == "1"
        }

    }
}
