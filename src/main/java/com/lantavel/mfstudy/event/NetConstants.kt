/*
 * HTTP timing values, server result codes, paging sizes and the JSON media type string.
 */
package com.lantavel.mfstudy.event

object NetConstants {
    /**
     * Timing values are Long literals; the success code 2032 and the re-login code 2030 are
     * app-level codes, not HTTP statuses.
     */
    object HTTP {
        /** 长连接时间 */
        const val HTTP_KEEP_TIME = 10L

        /** 连接超时时间 */
        const val HTTP_CONNECT_TIME = 60L

        /** 读超时时间 */
        const val HTTP_READ_TIME = 60L

        /** 写超时时间 */
        const val HTTP_WRITE_TIME = 60L

        /** 成功code */
        const val HTTP_SUCCESS_CODE = 2032

        /** 请求重新登录code类型 */
        const val HTTP_CODE_LOGIN_AGAIN = 2030

        /** 分页默认pageSize */
        const val HTTP_DEFAULT_PAGE_SIZE = 20

        /** 获取短视频默认分页pageSize */
        const val HTTP_DEFAULT_VIDEO_PAGE_SIZE = 5
    }

    /**
     * Full Content-Type value with the UTF-8 charset included.
     */
    object MIME {
        /** JSON类型 */
        const val HTTP_MEDIA_TYPE_JSON = "application/json; charset=utf-8"
    }
}
