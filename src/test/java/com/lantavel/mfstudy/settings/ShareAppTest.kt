/*
 * Tests the share-app button on the Mine tab. Each tap requests v1/appversion/android, and the
 * channel dialog appears only after that answer arrives. One test picks a channel whose app is
 * installed and expects a single cancel toast with the dialog closed. Another taps each channel
 * without its app and expects just the missing-app toast, with no activity started. The last fails
 * the version request and expects the next tap to request it again.
 */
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

/** Sharing the app from Mine: the version's share fields (v1/appversion/android), then a channel. */
@RunWith(RobolectricTestRunner::class)
class ShareAppTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Idling after the click lets the version request finish and its dialog appear before the
     * caller looks for it.
     */
    private fun tapShare(mine: androidx.fragment.app.Fragment) {
        mine.requireView().findViewById<View>(R.id.btn_share_app).performClick()
        Screens.idle()
    }

    @Test
    fun sharingToQqEndsAsTheUserCancelled() {
        val (_, mine) = Screens.tab(2)
        // Mine.installQQ is called before the tap, so the channel chosen below finds its app
        // present.
        Mine.installQQ()
        tapShare(mine)
        assertEquals("v1/appversion/android", rule.server.requests().last().path)
        val dialog = Screens.dialog()!!
        dialog.findViewById<View>(R.id.itv_qq).performClick()
        Screens.idle()

        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
        // Exactly one toast, so the cancel path shows nothing besides the cancel message.
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun aChannelWithoutItsAppOnlySaysItIsMissing() {
        val (main, mine) = Screens.tab(2)
        for ((channel, missing) in listOf(R.id.itv_wx to "您当前没有安装微信", R.id.itv_qq to "您当前没有安装QQ客户端",
                R.id.itv_wb to "您当前没有安装新浪微博客户端")) {
            tapShare(mine)
            // Clearing started activities and toasts on each pass keeps each channel's assertions
            // about that channel alone.
            shadowOf(main).clearNextStartedActivities()
            ShadowToast.reset()
            Screens.dialog()!!.findViewById<View>(channel).performClick()
            Screens.waitFor(1000)

            assertEquals(missing, ShadowToast.getTextOfLatestToast())
            assertEquals(1, ShadowToast.shownToastCount())
            assertNull(Screens.dialog())
            assertNull(shadowOf(main).nextStartedActivity)
        }
    }

    @Test
    fun aFailedVersionRequestIsShownAndTheNextTapAsksAgain() {
        val (_, mine) = Screens.tab(2)
        // The server answers the next version request with status 500 and no body, which the app
        // shows as its generic error toast.
        rule.server.failNext("v1/appversion/android", 500, null)
        tapShare(mine)
        assertEquals("未知错误~", ShadowToast.getTextOfLatestToast())
        assertNull(Screens.dialog())

        // Recording the log size before the second tap lets the assertion find the request that
        // tap made, so reusing the earlier result would leave no new entry and fail.
        val asked = rule.server.requests().size
        tapShare(mine)
        assertEquals("v1/appversion/android", rule.server.requests()[asked].path)
        assertTrue(Screens.dialog() != null)
    }
}
