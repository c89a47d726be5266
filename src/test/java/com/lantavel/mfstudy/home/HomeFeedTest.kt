/*
 * Opens the Home tab against the test server and checks each feed section: what it shows, which
 * endpoint and query it asked for, and what its taps start. asked records every request as path
 * and query. shown tests whether a view is visible, which is how sections are judged present or
 * hidden. One test is signed in with a question level set, one is signed out and pages through
 * articles, and one has the server refuse the selected-course request.
 */
package com.lantavel.mfstudy.home

import android.view.View
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean
import com.lantavel.mfstudy.ui.activity.GiftActivity
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The Home tab shows each section of the feed from its endpoint. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeFeedTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A request with no query still ends in "?", as the question_recently entry in the list below
     * shows.
     */
    private fun asked() = rule.server.requests().map { it.path + "?" + it.query }

    private fun shown(home: View, id: Int) = home.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeTabShowsEverySectionFromTheServer() {
        Screens.login(rule)
        // Setting the static question level before the tab opens makes the feed ask for recent
        // questions of level 701.
        FreeQuestionMenuBean.LocalLevelItem.questionLevel = FreeQuestionMenuBean.LocalLevelItem("701", "801", "第一章 会计概述")
        val (main, fragment) = Screens.tab(0)
        val home = fragment.requireView()

        val texts = Screens.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("经济法基础冲刺班", "三分钟搞懂借贷记账法",
            "2024年初级会计考试报名时间公布", "借贷记账法的五个易错点")))
        // Only page 1 of articles is loaded, with page_size 2. This title is on page 2, as the
        // signed-out test shows.
        assertFalse(texts.contains("经济法基础高频考点汇总"))
        for (id in listOf(R.id.banner, R.id.iv_advert, R.id.lv_question, R.id.lv_course, R.id.lv_video, R.id.lv_tips, R.id.iv_gift)) {
            // The resource entry name is the message, so a failure names the hidden section.
            assertTrue(home.resources.getResourceEntryName(id), shown(home, id))
        }
        // The login prompt stays hidden because Screens.login ran first.
        assertFalse(shown(home, R.id.loginToast))
        assertTrue(asked().toString(), asked().containsAll(listOf("v1/course/ad?ad_id=19", "v1/course/ad?ad_id=20",
            "v1/course/ad?ad_id=15", "v1/course/nice?is_page=0&page=1", "v1/shortVideo?page=1&page_size=3",
            "v1/article?page=1&page_size=2", "api_shop/getGifts?user_id=1001&is_goods=0", "v1/question/question_recently/701?")))

        // the gift screen opens by itself once after install; the popup advert opens its link
        assertEquals(GiftActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.iv_advert).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(MFDWebViewActivity::class.java.name, web.component!!.className)
        // The advert's link is built on the test server's base URL and passed as the webURL extra.
        assertEquals(rule.server.baseUrl() + "goods/501", web.getStringExtra("webURL"))

        // a selected course of the feed opens its videos
        Screens.rowWithText(home.findViewById(R.id.lv_course), "经济法基础冲刺班").performClick()
        assertTrue(Home.videosOf(shadowOf(main).nextStartedActivity).contains("1.1 法律关系"))
    }

    @Test
    fun signedOutFeedAsksForLoginAndPagesThroughArticles() {
        // Without a login the question section is hidden and its endpoint is never asked.
        val (_, fragment) = Screens.tab(0)
        val home = fragment.requireView()
        assertTrue(shown(home, R.id.loginToast))
        assertFalse(shown(home, R.id.lv_question))
        assertFalse(asked().any { it.startsWith("v1/question/question_recently") })

        // Each tap on this view asks the next article page. Two taps here go from page 2 back to
        // page 1.
        home.findViewById<View>(R.id.tvTipsVideo).performClick()
        Screens.idle()
        assertEquals("page=2&page_size=2", Home.lastQuery(rule, "v1/article"))
        // Page 2 replaces the list instead of extending it, so a page 1 title is gone.
        assertEquals(listOf("经济法基础高频考点汇总"), Screens.texts(home.findViewById(R.id.lv_tips)).filter { it.startsWith("经济法") })
        assertFalse(Screens.texts(home.findViewById(R.id.lv_tips)).contains("借贷记账法的五个易错点"))

        // past the last page the next batch starts again from the first
        home.findViewById<View>(R.id.tvTipsVideo).performClick()
        Screens.idle()
        assertEquals("page=1&page_size=2", Home.lastQuery(rule, "v1/article"))
        assertTrue(Screens.texts(home.findViewById(R.id.lv_tips)).contains("借贷记账法的五个易错点"))
    }

    @Test
    fun aRefusedSectionIsHiddenWithTheServerMessage() {
        // The reply is HTTP 200, but its body carries code 400. The app takes that as a refusal,
        // shows msg as a toast and hides only the course section.
        rule.server.failNext("v1/course/nice", 200, """{"code":400,"msg":"精品课程暂不可用","data":null}""")
        val (_, fragment) = Screens.tab(0)
        val home = fragment.requireView()

        assertEquals("精品课程暂不可用", ShadowToast.getTextOfLatestToast())
        assertFalse(shown(home, R.id.courseTitle))
        assertFalse(shown(home, R.id.lv_course))
        // The refusal stays local: the video section below it still shows.
        assertTrue(shown(home, R.id.lv_video))
    }
}
