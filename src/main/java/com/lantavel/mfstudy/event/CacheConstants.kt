/*
 * Key strings marking the saved token and the saved user info.
 */
package com.lantavel.mfstudy.event

object CacheConstants {
    /** 保存Token信息标志 */
    const val HTTP_ANS_USER_TOKEN = "http_ans_user_token"

    /** 保存用户信息标志 */
    const val HTTP_ANS_USER_INFO = "http_ans_user_info"
}
