package com.lantavel.mfstudy.home

import com.lantavel.mfstudy.ServerRule
import java.net.URLDecoder

/** Test steps shared by the Home tab tests. */
object Home {
    /** The decoded query of the last request to [path] (images load alongside, so the very last request may be another). */
    fun lastQuery(rule: ServerRule, path: String): String =
        URLDecoder.decode(rule.server.requests().last { it.path == path }.query, "UTF-8")
}
