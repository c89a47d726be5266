/*
 * Checks the app's request rules end to end: which host each request goes to, the session headers
 * it carries, and how a stale session, a refusal and a stopped server become toasts. Requests are
 * made either directly, through a model or ApiManager.service, or by opening the course documents
 * screen, whose presenter asks the server as it starts. Screens.idle() then lets the answers
 * arrive before the toast, the preferences or the token are checked.
 */
package com.lantavel.mfstudy.net

import android.app.Activity
import android.content.Intent
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.ui.activity.DocSubjectListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The rules of the app's network code (ApiManager's HeaderInterceptor,
 * GsonResponseBodyConverter, NetErrors) against the server stand-in, seen through a model or a
 * presenter's screen (the course documents list).
 */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {
    @get:Rule
    val rule = ServerRule()

    /** Opens a course's documents as the course home does; its presenter asks v1/doc/{chapter}/subject/{course}. */
    private fun openDocs(course: String, chapter: String): Activity {
        // The screen reads course_id and chapter_id. Its request path puts the chapter first, so
        // course "101" with chapter "201" asks v1/doc/201/subject/101.
        val intent = Intent(RuntimeEnvironment.getApplication(), DocSubjectListActivity::class.java)
            .putExtra("course_id", course).putExtra("chapter_id", chapter)
        // setup() takes the activity through create, start and resume, so the presenter's request
        // is sent before idle().
        val screen = Robolectric.buildActivity(DocSubjectListActivity::class.java, intent).setup().get()
        Screens.idle()
        return screen
    }

    @Test
    fun eachRequestGoesToItsMethodsHostWithTheSessionsTokenAndAgent() {
        Screens.login(rule)
        // Empty error handlers keep RxJava from throwing OnErrorNotImplementedException if a call
        // fails.
        UserRepository().getUserInfo().subscribe({}, {})
        ApiManager.service.getAppActive().subscribe({}, {})
        Screens.idle()
        val sent = rule.server.requests()
        // The two requests use different path prefixes but arrive in this order at the same host.
        assertEquals(listOf("v1/user/getUserInfo", "api_shop/get_app_active"), sent.map { it.path })
        for (request in sent) {
            assertEquals("127.0.0.1:8765", request.host)
            // No request reaches the server with a baseUrl header.
            assertNull(request.header("baseUrl"))
            assertEquals(ApiManager.token, request.header("token"))
            assertTrue(request.header("User-Agent")!!.endsWith(" Lantavel/2.3.0"))
        }
    }

    @Test
    fun aLoginTheServerNoLongerKnowsEndsTheSession() {
        Screens.login(rule)
        ApiManager.token = "0123456789abcdef0123456789abcdef" // a token the server never issued or has dropped
        openDocs("101", "201")
        // An unknown token ends the session: a toast is shown, the stored user info is cleared and
        // the token becomes empty.
        assertEquals("你的账号已登录失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertNull(App.userInfoPref)
        assertEquals("", ApiManager.token)
    }

    @Test
    fun aRefusalOrNoServerIsShownAsItsMessage() {
        // User 1002 owns only course 101, so asking for course 102 is refused with the server's
        // own message.
        Screens.login(rule, "1002") // owns course 101 only
        openDocs("102", "211")
        assertEquals("您还未购买该课程", ShadowToast.getTextOfLatestToast())

        // Once the server is stopped, the same request that worked before fails with the network
        // message instead.
        rule.server.stop()
        openDocs("101", "201")
        assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast())
    }
}
