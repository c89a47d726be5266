/*
 * Describes a list response of free files. Each DataBean adds client-side state to the server
 * fields: selection, an integer status code and a local path. Three download flags are derived
 * from that status code.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class FreeFileBean: BaseResponseBean<java.util.ArrayList<FreeFileBean.DataBean>>(), Serializable {
    data class DataBean(
        val id: String?,
        val name: String?,
        val parent_id: String?,
        val is_lock: String?,
        val url: String?,
        val updated_at: String?,
        val size: String?,
        val file_ext: String?,
        val parent_name: String?,
        var relate_id: String?,
        var relate_name: String?
    ): Serializable {

        companion object {
            private const val serialVersionUID = -3016691808264419029L
            const val courseID = "-167168169"
            const val courseName = "免费资料"
        }

        var selected = false

        var status: Int? = null

        var localPath: String? = null  //本地的存放地址

        /**
         * JvmName makes the Java getter getIsComplete instead of Kotlin's default isComplete for a
         * Boolean property.
         */
        @get:JvmName("getIsComplete")
        val isComplete: Boolean
            get() = status == 6

        /**
         * Status 3 and 4 both count as downloading; a null status makes all three derived flags
         * false.
         */
        val downloading: Boolean
            get() = status == 3 || status == 4

        val downloadStop: Boolean
            get() = status == 5
    }

    interface FileType {
        companion object {
            val zip = "1"
            val word = "2"
            val PPT = "3"
            val excel = "4"
            val PDF = "5"
        }
    }
}
