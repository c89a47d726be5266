/*
 * Checks the URL that each mall entry in Mine, Learn and Home loads in the web screen: the
 * server's base URL, then web/ and the page name, with the session token as the query. Mine.open
 * taps an entry and returns the screen the tap started, and Web.loadedUrl reads the URL that
 * screen loaded. The order page is also fetched, to show the server renders it for the logged-in
 * user.
 */
package com.lantavel.mfstudy.settings

import android.view.View
import android.view.ViewGroup
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL

/** The mall pages Mine, Learn and Home open in the web screen, signed in with the session's token. */
@RunWith(RobolectricTestRunner::class)
class MallPagesTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun mineOpensOrdersCouponsGroupBuyAndBalance() {
        Screens.login(rule)
        val (main, mine) = Screens.tab(2)
        val token = ApiManager.token
        // Maps each button to its page; btn_my_order gives {base}web/order?token={token}.
        val pages = mapOf(R.id.btn_my_order to "order", R.id.btn_my_ticket to "ticket",
            R.id.btn_group_buy to "group_buy", R.id.btn_my_remainder to "remainder")
        for ((button, page) in pages) {
            val web = Mine.open(main, mine, button)
            assertTrue(web is MFDWebViewActivity)
            assertEquals("${rule.server.baseUrl()}web/$page?token=$token", Web.loadedUrl(web))
        }
        // The customer service entry opens a fixed outside address that carries no token.
        val service = Mine.open(main, mine, R.id.iv_after_server)
        assertEquals("http://service.example/contact?_type=wpa&qidian=true", Web.loadedUrl(service))

        // Fetching the loaded URL shows the server accepts the token and renders the orders page.
        val html = URL(Web.loadedUrl(Mine.open(main, mine, R.id.btn_my_order))).readText()
        assertTrue(html, html.contains("<title>我的订单</title>") && html.contains("用户：张同学"))
    }

    @Test
    fun learnsShopAndHomesServiceOpenTheirPages() {
        Mine.loginWithNewWechat()
        val (main, _) = Screens.tab(2)
        // Child 0 of the tab layout holds the tab views: index 1 is Learn and index 0 is Home.
        val tabs = main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup
        tabs.getChildAt(1).performClick()
        Screens.idle()
        // Only the selected tab's fragment is visible, so single() returns Learn.
        val learn = main.supportFragmentManager.fragments.single { it.isVisible }
        // The btn_empty button in Learn opens the shop page.
        val shop = Mine.open(main, learn, R.id.btn_empty)
        assertEquals("${rule.server.baseUrl()}web/shop?token=${ApiManager.token}", Web.loadedUrl(shop))

        tabs.getChildAt(0).performClick()
        Screens.idle()
        val home = main.supportFragmentManager.fragments.single { it.isVisible }
        val service = Mine.open(main, home, R.id.itv_question_comment)
        assertEquals("${rule.server.baseUrl()}web/service?token=${ApiManager.token}", Web.loadedUrl(service))
    }
}
