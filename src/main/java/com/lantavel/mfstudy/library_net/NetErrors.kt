/*
 * Turns a failed request's Throwable into a user-facing Chinese message and a CommonCodes error
 * code. handleException stores both in shared companion fields and returns the message, so callers
 * read errorCode right after the call. Each call overwrites both fields.
 */
package com.lantavel.mfstudy.library_net

import com.google.gson.JsonParseException
import com.lantavel.mfstudy.library_common.CommonCodes
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException

class NetErrors {
    companion object {

        /**
         * Holds the code from the latest handleException call, and is UNKNOWN_ERROR before any
         * call.
         */
        var errorCode = CommonCodes.UNKNOWN_ERROR

        var errorMessage = "请求失败，请稍后重试"

        fun handleException(e: Throwable): String {
            e.printStackTrace()
            // Timeouts, refused connections and unknown hosts all map to NETWORK_ERROR. The checks
            // run in order, so the first matching type wins.
            if (e is SocketTimeoutException) {
                errorMessage = "网络连接异常"
                errorCode = CommonCodes.NETWORK_ERROR
            } else if (e is ConnectException) {
                errorMessage = "网络连接异常"
                errorCode = CommonCodes.NETWORK_ERROR
            } else if (e is JsonParseException
                    || e is JSONException
                    || e is ParseException
            ) {
                errorMessage = "数据解析异常"
                errorCode = CommonCodes.PARSE_ERROR
            } else if (e is ApiException) {
                // ApiException is constructed without a message, so this branch shows the default
                // text.
                errorMessage = e.message ?: "请求失败，请稍后重试"
                errorCode = CommonCodes.REQUEST_ERROR
            } else if (e is UnknownHostException) {
                errorMessage = "网络连接异常"
                errorCode = CommonCodes.NETWORK_ERROR
            } else if (e is IllegalArgumentException) {
                errorMessage = "参数错误"
                errorCode = CommonCodes.REQUEST_ERROR
            } else if (e is HttpException) {
                // A 401 status code, or any e.message() text that contains "401" or "Unauthorized"
                // anywhere, counts as an expired login.
                if (e.code() == 401 || e.message().contains("401") || e.message().contains("Unauthorized")) {
                    errorMessage = "你的账号已登录失效，请重新登录"
                    errorCode = CommonCodes.TOKEN_INVALID
                } else {
                    // Any HttpException that is not judged an expired login, whatever its status
                    // code, is reported as an unknown error.
                    errorMessage = "未知错误~"
                    errorCode = CommonCodes.UNKNOWN_ERROR
                }
            } else {
                errorMessage = "未知错误~"
                errorCode = CommonCodes.UNKNOWN_ERROR
            }
            return errorMessage
        }
    }
}
