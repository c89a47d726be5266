/*
 * Opens OldCourseListActivity directly and checks the single v1/course query and the grouped
 * course texts. It then covers the path where the server refuses the list. failNext is given HTTP
 * status 200 with a JSON body whose code is 400, so the refusal lies in the body, not in the
 * status.
 */
package com.lantavel.mfstudy.learn2

import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.OldCourseListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The old course list (OldCourseListActivity, no caller in the app) shows the user's current courses of classify 1 by group. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class OldCourseListTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun listsTheUsersCoursesByGroup() {
        Screens.login(rule)
        val old = Robolectric.buildActivity(OldCourseListActivity::class.java).setup().get()
        Screens.idle()
        // single also proves that the screen asks for the course list only once.
        assertEquals("classify=1&expire_time=1", rule.server.requests().single { it.path == "v1/course" }.query)
        val texts = Screens.texts(old.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("初级会计", "初级会计实务精讲班", "经济法基础冲刺班", "第一章 总论")))
    }

    @Test
    fun aRefusedListShowsTheServersMessageAndTheEmptyPage() {
        Screens.login(rule)
        rule.server.failNext("v1/course", 200, """{"code":400,"msg":"课程列表暂不可用","data":null}""")
        val old = Robolectric.buildActivity(OldCourseListActivity::class.java).setup().get()
        Screens.idle()
        assertEquals("课程列表暂不可用", ShadowToast.getTextOfLatestToast())
        val texts = Screens.texts(old.window.decorView)
        // The empty-page text must show, and no course name may remain.
        assertTrue(texts.toString(), texts.contains("暂无内容") && !texts.contains("初级会计实务精讲班"))
    }
}
