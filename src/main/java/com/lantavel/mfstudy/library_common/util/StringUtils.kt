package com.lantavel.mfstudy.library_common.util

/**
 * URL text helpers.
 */
object StringUtils {

    /** Sets the value of query parameter [name] in [url]: ("a?token=x&b=1", "token", "y") gives "a?token=y&b=1". */
    @JvmStatic
    fun replaceURLParam(url: String, name: String, value: String?): String {
        // The name is escaped, so "a.b" matches only literally. A value runs up to "&" or "#". A
        // name not present leaves the URL unchanged, and value is inserted without encoding.
        val regex = Regex("([?&]" + Regex.escape(name) + "=)[^&#]*")
        return url.replace(regex) { it.groupValues[1] + (value ?: "") }
    }
}
