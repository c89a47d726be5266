package com.lantavel.mfstudy.settings

import android.view.View
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 20: sharing the app from Mine: the version's share fields (v1/appversion/android), then a channel. */
@RunWith(RobolectricTestRunner::class)
class ShareAppTest {
    @get:Rule
    val rule = ServerRule()

    private fun tapShare(mine: androidx.fragment.app.Fragment) {
        mine.requireView().findViewById<View>(R.id.btn_share_app).performClick()
        Screens.idle()
    }

    @Test
    fun sharingToQqEndsAsTheUserCancelled() {
        val (_, mine) = Screens.tab(2)
        tapShare(mine)
        assertEquals("v1/appversion/android", rule.server.requests().last().path)
        val dialog = Screens.dialog()!!
        dialog.findViewById<View>(R.id.itv_qq).performClick()
        Screens.idle()

        assertTrue(ShadowToast.showedToast("您当前没有安装QQ客户端"))
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun weChatWithoutTheWeChatAppOnlySaysItIsMissing() {
        val (main, mine) = Screens.tab(2)
        // As on a device: starting an activity no installed app has fails (the OpenSDK's sendReq then returns false).
        shadowOf(main.application).checkActivities(true)
        tapShare(mine)
        shadowOf(main).clearNextStartedActivities()
        Screens.dialog()!!.findViewById<View>(R.id.itv_wx).performClick()
        Screens.waitFor(1000)

        assertEquals("您当前没有安装微信", ShadowToast.getTextOfLatestToast())
        assertNull(Screens.dialog())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun aFailedVersionRequestIsShownAndTheNextTapAsksAgain() {
        val (_, mine) = Screens.tab(2)
        rule.server.failNext("v1/appversion/android", 500, null)
        tapShare(mine)
        assertEquals("未知错误~", ShadowToast.getTextOfLatestToast())
        assertNull(Screens.dialog())

        val asked = rule.server.requests().size
        tapShare(mine)
        assertEquals("v1/appversion/android", rule.server.requests()[asked].path)
        assertTrue(Screens.dialog() != null)
    }
}
