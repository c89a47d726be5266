package com.lantavel.mfstudy.library_common

/**
 * The codes the app compares server replies with, and the kinds of message it shows.
 */
object CommonCodes {
    /** A reply's code when the request succeeded. */
    const val SUCCESS = 200
    /**
     * Compared with a reply's code field, like SUCCESS.
     */
    const val NO_DATA = 204
    const val TOKEN_INVALID = 401

    // errors NetErrors gives for a Throwable
    const val UNKNOWN_ERROR = 1000
    const val NETWORK_ERROR = 1001
    const val PARSE_ERROR = 1002
    const val REQUEST_ERROR = 1003

    // kinds of message shown to the user
    const val CODE_NORMAL = 0
    /**
     * Each kind needs its own value, because callers choose what to show by comparing these.
     */
    const val TIP = 1
    const val WARNING = 2
    const val ERROR = 3
    const val COMMON_EMPTY_TYPE = 4
    const val CODE_PERMISSION_DENIED = 5
    const val CODE_LOGIN_EXPIRED = 6
    const val SHARE_SUCCESS = 7
    const val SHARE_FAILURE = 8
}
