/*
 * Builds the server URLs the app opens. Plain bases come straight from the server_base_url string
 * resource, and web pages add "web/" plus a page path to it, with any id pasted into the query as
 * given.
 */
package com.lantavel.mfstudy.library_common

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R

/**
 * The server's URLs. Every host and web page is built on one setting, R.string.server_base_url,
 * which points at this machine.
 */
class ContentFormatter private constructor() {

    /** The web page with the comments on one question. */
    fun format(mode: Int, questionId: String): String = webUrl(mode, "question/comment?question_id=$questionId")

    companion object {
        val instance = ContentFormatter()

        // Reads the resource through App.context, so App.onCreate must have run before any URL is
        // built.
        private fun baseUrl(@Suppress("UNUSED_PARAMETER") mode: Int): String = App.context.getString(R.string.server_base_url)

        // With a base of "B/", getPayResultURL(mode, "42") gives "B/web/pay/result?order_id=42".
        private fun webUrl(mode: Int, page: String): String = baseUrl(mode) + "web/" + page

        // These three return the bare base, without "web/".
        fun getAppUrl(mode: Int): String = baseUrl(mode)

        fun getCourseUrl(mode: Int): String = baseUrl(mode)

        fun getMarketUrl(mode: Int): String = baseUrl(mode)

        fun getCommentUrl(mode: Int): String = webUrl(mode, "comment")

        fun getCommentPageUrl(mode: Int): String = webUrl(mode, "comment/list")

        fun getShopUrl(mode: Int): String = webUrl(mode, "shop")

        fun getPayResultURL(mode: Int, orderId: String): String = webUrl(mode, "pay/result?order_id=$orderId")

        fun customerServiceUrl(mode: Int): String = webUrl(mode, "service")

        fun orderUrl(mode: Int): String = webUrl(mode, "order")

        fun ticketUrl(mode: Int): String = webUrl(mode, "ticket")

        fun groupBuyUrl(mode: Int): String = webUrl(mode, "group_buy")

        fun remainderUrl(mode: Int): String = webUrl(mode, "remainder")
    }
}
