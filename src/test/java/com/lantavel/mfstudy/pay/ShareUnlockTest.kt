package com.lantavel.mfstudy.pay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.learn.Learner
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.FreeQuestionListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Job 47: a question class that opens on a share (buy type 2): its share dialog sends the page to
 * WeChat, and coming back to the list reports the share (v1/share_success), which opens the class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class ShareUnlockTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun sharingALockedClassToWeChatReportsTheShareAndOpensIt() {
        Screens.login(rule)
        Screens.installWeChat()
        val controller = Robolectric.buildActivity(FreeQuestionListActivity::class.java).setup()
        Screens.idle()
        val list = controller.get().findViewById<RecyclerView>(R.id.mRecyclerView)
        Learner.rowWithText(list, "经济法基础").performClick()
        Screens.idle()
        assertEquals("v1/getSetting/question_bank_share", rule.server.requests().last().path)
        Mine.tapInDialog("分享领取")
        Screens.dialog()!!.findViewById<View>(R.id.itv_wx).performClick()
        Screens.waitFor(1000)
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertTrue(started.toString(), started.any { it.component?.packageName == "com.tencent.mm" })
        assertTrue(rule.server.requests().none { it.path == "v1/share_success" })

        // WeChat is left and the list is in front again
        controller.pause().stop()
        controller.restart().start().resume()
        Screens.idle()
        val report = rule.server.requests().single { it.path == "v1/share_success" }
        assertEquals("chapter_id=702", report.query)
        assertEquals(ApiManager.token, report.header("token"))
        assertEquals("分享成功，已解锁", ShadowToast.getTextOfLatestToast())
    }
}
