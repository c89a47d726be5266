package com.lantavel.mfstudy.media

/**
 * Text for display: null shows as an empty string rather than "null".
 */
object TextFormatter {

    @JvmStatic
    fun format(text: String?): String = text ?: ""
}
