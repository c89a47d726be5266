/*
 * Checks that a session ends in two ways: when the user logs out through Settings, and when the
 * server refuses the token. Each test logs in through Screens.login against the stub server the
 * rule holds, then opens the Mine tab at index 2. Each ending is checked by loggedOut: no stored
 * user info, an empty ApiManager.token, and the Mine header back to "请登录". The Settings test also
 * checks that the logout request carried the old token, that the analytics record was written
 * last, and that Settings finishes and starts LoginActivity.
 */
package com.lantavel.mfstudy.account

import android.widget.TextView
import com.alibaba.sdk.android.man.MANServiceProvider
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.requests
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Log out from Settings (with its analytics call), and a session the server no longer accepts. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Takes the Mine fragment rather than an activity because the username label lives in its
     * view, which requireView throws on if the fragment has no view.
     */
    private fun loggedOut(mine: androidx.fragment.app.Fragment) {
        assertNull(App.userInfoPref)
        assertEquals("", ApiManager.token)
        assertEquals("请登录", mine.requireView().findViewById<TextView>(R.id.tv_username).text.toString())
    }

    @Test
    fun logoutFromSettingsEndsTheSession() {
        Screens.login(rule)
        // Read before logging out, because logout empties ApiManager.token and a later read would
        // only give "".
        val token = ApiManager.token
        val (main, mine) = Screens.tab(2)
        val settings = Mine.open(main, mine, R.id.btn_settings)
        click(settings, R.id.item_logout)
        assertTrue(Mine.dialogTexts().contains("确定要退出吗？"))
        Mine.tapInDialog("退出")

        // single() also fails if the logout request was sent twice or not at all.
        assertEquals(token, requests(rule, "v1/user/logoutByTokenSDK").single().header("token"))
        loggedOut(mine)
        assertEquals("updateUserAccount::", MANServiceProvider.getService().getMANAnalytics().getRecords().last())
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aSessionTheServerRefusesIsEnded() {
        // by HTTP status 401
        Screens.login(rule)
        // failNext arms the failure for the next getUserInfo reply only; the test counts on the
        // Mine tab opened on the next line making that call.
        rule.server.failNext("v1/user/getUserInfo", 401, null)
        loggedOut(Screens.tab(2).second)

        // by code 401 in a reply with HTTP status 200
        Screens.login(rule)
        rule.server.failNext("v1/user/getUserInfo", 200, """{"code":401,"msg":"登录已失效，请重新登录","data":null}""")
        loggedOut(Screens.tab(2).second)
    }
}
