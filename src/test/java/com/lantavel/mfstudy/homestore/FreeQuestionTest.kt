package com.lantavel.mfstudy.homestore

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.ExeriseChildListActivity
import com.lantavel.mfstudy.ui.activity.FreeQuestionListActivity
import com.lantavel.mfstudy.ui.activity.FreeQuestionMenuActivity
import com.lantavel.mfstudy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The free question bank from the home page: level and subject (v1/question/question_class),
 * the subject's chapters (question_class by subject, v1/question_bank_course_id, the advert), and
 * a chapter unlocked by sharing (v1/getSetting/question_bank_share, v1/share_success).
 */
@RunWith(RobolectricTestRunner::class)
class FreeQuestionTest {
    @get:Rule
    val rule = ServerRule()

    /** The home tab of user 1001, the gift screen it opens by itself put aside. */
    private fun home(): Pair<MainActivity, View> {
        Screens.login(rule, "1001")
        val (main, home) = Screens.tab(0)
        // Drops the gift screen the home tab starts on its own, so the next Screens.next(main)
        // returns the screen this tap opens.
        shadowOf(main).clearNextStartedActivities()
        return main to home.requireView()
    }

    private fun tapQuestions(main: MainActivity, home: View): Activity {
        home.findViewById<View>(R.id.itv_question).performClick()
        Screens.idle()
        return Screens.next(main)
    }

    /** Picks [level] then [subject] on the menu; returns the list screen it opens, with its controller. */
    private fun choose(menu: Activity, level: String, subject: String): ActivityController<FreeQuestionListActivity> {
        Screens.tapText(menu.findViewById(R.id.levelList), level)
        Screens.tapText(menu.findViewById(R.id.subjectList), subject)
        // Picking a subject finishes the menu; the list screen exists only as the intent the menu
        // recorded.
        assertTrue(menu.isFinishing)
        // Robolectric records started activities without running them, so the list is built from
        // the recorded intent and the controller is kept for lifecycle steps.
        val list = Robolectric.buildActivity(FreeQuestionListActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        Screens.idle()
        return list
    }

    private fun rows(list: Activity) = Screens.texts(list.findViewById(R.id.mRecyclerView))

    @Test
    fun aSubjectChosenFromHomeOpensItsChaptersAndIsKept() {
        val (main, home) = home()
        val menu = tapQuestions(main, home) as FreeQuestionMenuActivity
        assertEquals(listOf("初级会计实务", "经济法基础"), Screens.texts(menu.findViewById(R.id.levelList)))
        assertEquals(listOf("第一章 会计概述", "第二章 资产"), Screens.texts(menu.findViewById(R.id.subjectList)))

        val list = choose(menu, "初级会计实务", "第二章 资产").get()
        // The level and subject ids are stored under these keys, and the home page reads them back
        // at the end of this test to skip the menu.
        assertEquals("701", PreferenceDelegate.get("level_menu_id", ""))
        assertEquals("802", PreferenceDelegate.get("free_subject_id", ""))
        assertEquals("第二章 资产", list.findViewById<TextView>(R.id.tv_title).text.toString())
        // The chapter list is asked for by the chosen subject's id, 802.
        assertEquals("chapter_id=802", Account.requests(rule, "v1/question/question_class").last().query)
        assertTrue(Account.requests(rule, "v1/question_bank_course_id").isNotEmpty())
        assertEquals(listOf("初级会计实务"), rows(list))

        Store.tapRow(list.findViewById(R.id.mRecyclerView), "初级会计实务")
        val chapters = Screens.next(list) as ExeriseChildListActivity
        assertEquals("701", chapters.intent.getStringExtra("id"))
        assertEquals("802", chapters.intent.getStringExtra("classify_id"))

        // The choice is kept: the home page now goes straight to the list.
        assertTrue(tapQuestions(main, home) is FreeQuestionListActivity)
    }

    @Test
    fun aChapterListTheServerRefusesIsExplainedAndClosed() {
        val (main, home) = home()
        val menu = tapQuestions(main, home)
        // The refusal comes back with HTTP 200 and code 400 inside the body, so the screen must
        // read the body's code to show it.
        rule.server.failNext("v1/question/question_class", 200, """{"code":400,"msg":"该科目暂未开放","data":null}""")
        val list = choose(menu, "初级会计实务", "第一章 会计概述").get()
        // The advert request after it shows and hides a loading dialog over it.
        val refusal = ShadowDialog.getShownDialogs().single { it.isShowing && Screens.texts(it.window!!.decorView).contains("该科目暂未开放") }.window!!.decorView
        Screens.tapText(refusal, "知道了")
        assertTrue(list.isFinishing)
    }

    /** Taps the locked level of the list [controller] shows, takes the share offer, shares to WeChat and comes back. */
    private fun shareToWeChat(controller: ActivityController<FreeQuestionListActivity>) {
        Store.tapRow(controller.get().findViewById(R.id.mRecyclerView), "经济法基础")
        // A locked row asks for the share setting before it offers anything.
        assertEquals("v1/getSetting/question_bank_share", rule.server.requests().last().path)
        Screens.tapText(Screens.dialog()!!.window!!.decorView, "分享领取")
        Screens.dialog()!!.findViewById<View>(R.id.itv_wx).performClick()
        // share_success must not be sent while the user is away in WeChat.
        Screens.waitFor(500)
        assertTrue(Account.requests(rule, "v1/share_success").isEmpty())
        // The pause, stop, restart, start and resume round trip stands for leaving to WeChat and
        // coming back; share_success is sent only on that return.
        controller.pause().stop().restart().start().resume()
        Screens.idle()
    }

    @Test
    fun sharingUnlocksAChapterLockedForSharing() {
        val (main, home) = home()
        val controller = choose(tapQuestions(main, home), "经济法基础", "第一章 总论")
        val list = controller.get()
        assertEquals("chapter_id=811", Account.requests(rule, "v1/question/question_class").last().query)
        assertTrue(rows(list).containsAll(listOf("经济法基础", "去开通")))

        // Without WeChat the share stops at its message and the chapter stays locked.
        shareToWeChat(controller)
        assertTrue(ShadowToast.showedToast("您当前没有安装微信"))
        assertTrue(Account.requests(rule, "v1/share_success").isEmpty())
        assertTrue(rows(list).contains("去开通"))

        // With WeChat, back from it.
        Screens.installWeChat()
        shareToWeChat(controller)
        // The unlock is sent with 702, not the subject id 811.
        assertEquals("chapter_id=702", Account.requests(rule, "v1/share_success").single().query)
        assertEquals("分享成功，已解锁", Account.toast())
        assertTrue(rows(list).contains("已开通"))
        // The level is fetched again from the server so the unlock is checked where it is stored,
        // not only on the row.
        val level = ApiManager.service.getChapterQuestionClasses("811").blockingFirst().data!!.level_data!!.single()
        assertTrue(level.isBuy())
    }
}
