/*
 * Groups file type strings, download status codes and download limits.
 */
package com.lantavel.mfstudy.event

object FileConstants {
    /** 文件类型 */
    object TYPE {
        /**
         * Seven type strings, with all and free alongside the media kinds.
         */
        const val FILE_TYPE_ALL = "all"
        const val FILE_TYPE_DOCUMENT = "document"
        const val FILE_TYPE_VIDEO = "video"
        const val FILE_TYPE_AUDIO = "audio"
        const val FILE_TYPE_IMAGE = "image"
        const val FILE_TYPE_OTHER = "other"
        const val FILE_TYPE_FREE = "free"
    }

    /** 下载状态 */
    object STATUS {
        /**
         * Status codes are zero or negative: start is 0, error is -1 and complete is -2.
         */
        const val FILE_DOWNLOAD_START = 0
        const val FILE_DOWNLOAD_ERROR = -1
        const val FILE_DOWNLOAD_COMPLETE = -2
    }

    /** 下载相关配置 */
    object CONFIG {
        const val MAX_DOWNLOAD_TASK = 5
        const val PLAY_DOWNLOAD_THRESHOLD = 50
    }
}
