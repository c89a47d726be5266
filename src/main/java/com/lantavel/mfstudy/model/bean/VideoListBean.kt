/*
 * Response wrapper whose payload is an ArrayList of DataBean entries, each holding list fields
 * plus mutable selection and download state.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * description: 视频列表
 */
class VideoListBean : BaseResponseBean<ArrayList<VideoListBean.DataBean>>(), Serializable {
    data class DataBean(
        val id: String,
        val index: String?,
        val title: String?,
        val created_at: String?,
        val file_size: String?
    ) : Serializable {
        /**
         * These vars are declared in the body, so copy() resets them to their defaults. status
         * starts at 5.
         */
        var status = 5
        var isSelected = false
        var isDownload = false
        // 只按 id 判断是否相同
        override fun equals(other: Any?): Boolean {
            return if (other is DataBean) {
                other.id == this.id
            } else false
        }

        /**
         * Hashing only id keeps hashCode consistent with the id-only equals, so sets and maps
         * treat entries with the same id as one.
         */
        override fun hashCode(): Int {
            return id.hashCode()
        }
    }
}
