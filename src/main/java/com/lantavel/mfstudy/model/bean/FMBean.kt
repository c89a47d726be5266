/*
 * Holds an FM list response: the generic base response carries an ArrayList of DataBean items.
 * Each item holds server fields plus a mutable status string, a list-selection flag and an image
 * address that is unescaped when read.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils

import java.io.Serializable

import org.apache.commons.lang.StringEscapeUtils

/**
 * FM的列表数据
 */
class FMBean : BaseResponseBean<java.util.ArrayList<FMBean.DataBean>>(), Serializable {

    data class DataBean(
        val id: String?,
        val name: String?,
        val parent_id: String?,
        val is_lock: String?,
        val length: String?,
        val img_url: String?,
        val content: String?,
        val play_num: String?,
        val created_at: String?,
        var status: String?,
        val play_time: String?,
        val video_key: String?,
        var sign: ShortVideoPlayInfoBean.DataBean?
    ) : Serializable {

        var selected: Boolean = false

        fun isFinished(): Boolean {
            // Only the exact string "1" counts as finished; null or any other value, such as "0",
            // gives false.
            return status != null && status == "1"
        }

        fun setFinished() {
            // Sets status in place on this item, so isFinished returns true afterwards.
            status = "1"
        }

        val imageURL: String
            get() {
                // A null or empty img_url gives an empty string, so callers never receive null.
                if (TextUtils.isEmpty(img_url)) {
                    return ""
                }
                // 还原 JavaScript 转义过的图片地址
                return StringEscapeUtils.unescapeJavaScript(img_url)
            }
    }
}
