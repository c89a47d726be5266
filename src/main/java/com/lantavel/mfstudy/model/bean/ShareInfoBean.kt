/*
 * Wraps a share response carrying a logo, title, url and description, all nullable, plus keys
 * naming share kinds.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShareInfoBean : BaseResponseBean<ShareInfoBean.DataBean>(), Serializable {
    /**
     * These keys are compile-time constants, so they can serve as when branches.
     */
    companion object {
        const val QUESTION_BANK_SHARE = "question_bank_share" // 题库分享
        const val FM_SHARE = "FM_share" // 电台分享
        const val SHORT_VIDEO_SHARE = "short_video_share" // 短视频
    }

    data class DataBean(val logo: String?,
                        val title: String?,
                        val url: String?,
                        val desc: String?) : Serializable
}
