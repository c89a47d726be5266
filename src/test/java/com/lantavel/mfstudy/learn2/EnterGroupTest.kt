/*
 * Checks the class-group screen, both when reached from a Learn subject's course home and when
 * opened directly for a course that was not bought. The group page comes from the server and is
 * loaded into the page view as data, so the test reads it from the shadow's last
 * loadDataWithBaseURL record. The request path names the chapter first and the course second.
 */
package com.lantavel.mfstudy.learn2

import android.content.Intent
import android.view.View
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.settings.Web
import com.lantavel.mfstudy.ui.activity.EnterGroupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** A course home's "join the class group" opens EnterGroupActivity with the course's group page from the server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class EnterGroupTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun courseHomeOpensTheCoursesClassGroupPage() {
        Screens.login(rule)
        val (main, learn) = Screens.tab(1)
        (Screens.viewWithText(learn.requireView(), "第二章 资产")!!.parent as View).performClick()
        val home = Screens.next(main)
        (Screens.viewWithText(home.window.decorView, "进入班级群")!!.parent as View).performClick()
        val group = Screens.next(home)

        assertEquals(EnterGroupActivity::class.java, group.javaClass)
        assertTrue(rule.server.requests().any { it.path == "v1/chapter/202/class_group/101" })
        assertTrue(Screens.texts(group.window.decorView).contains("进入班级群"))
        // lastLoadDataWithBaseURL holds the arguments of the last loadDataWithBaseURL call, so
        // page.data is the content the screen built from the server's answer.
        val page = shadowOf(Web.page(group)).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("添加班主任微信，进入101班学习群，每日答疑"))
    }

    @Test
    fun aCourseNotBoughtShowsTheServersMessageAndNoPage() {
        Screens.login(rule, "1002")
        val intent = Intent(RuntimeEnvironment.getApplication(), EnterGroupActivity::class.java)
            .putExtra("course_id", "102").putExtra("chapter_id", "211")
        val group = Robolectric.buildActivity(EnterGroupActivity::class.java, intent).setup().get()
        Screens.idle()
        assertTrue(rule.server.requests().any { it.path == "v1/chapter/211/class_group/102" })
        assertEquals("您还未购买该课程", ShadowToast.getTextOfLatestToast())
        // Null here means the screen never loaded data into its page after the refusal.
        assertNull(shadowOf(Web.page(group)).lastLoadDataWithBaseURL)
    }
}
