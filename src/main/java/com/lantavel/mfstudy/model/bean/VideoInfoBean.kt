/*
 * Response wrapper for one video's details. BaseResponseBean is typed with DataBean, so its
 * payload carries the chapter, title, optional ad and goods fields, a download URL and a nested
 * Sign.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * description: 视频信息
 */
class VideoInfoBean : BaseResponseBean<VideoInfoBean.DataBean>(), Serializable {

    data class DataBean(
        val chapter_id: String,
        val title: String,
        val source_type: String?,
        val video_id: String,
        val video_thumb: String?,
        val video_ad_picture: String?,
        val video_ad_link: String?,
        val goods_id: String?,
        val goods_url: String?,
        val sign: Sign,
        val download_url: String?
    ) : Serializable

    /**
     * Sign pairs a video id with a playAuth string. DataBean requires it non-null, unlike most of
     * its other fields.
     */
    data class Sign(val video_video_id: String, val playAuth: String) : Serializable
}
