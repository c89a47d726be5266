/*
 * Opens the Learn tab of the main screen and checks that it lists both courses and their subjects.
 * It then checks that tapping a subject sends CourseHomeActivity the course and chapter ids. The
 * start is read from the main activity's recorded intents, because Robolectric does not launch it.
 */
package com.lantavel.mfstudy.learn

import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Learn tab lists the user's courses with their subjects; a subject opens its course home. */
@RunWith(RobolectricTestRunner::class)
class MyCoursesTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun learnTabListsCoursesAndOpensCourseHome() {
        Screens.login(rule)
        val (main, learn) = Screens.tab(1)
        val texts = Screens.texts(learn.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("初级会计实务精讲班", "经济法基础冲刺班", "第一章 会计概述")))

        // The text's parent is tapped, not the text itself, because the subject row takes the tap.
        Screens.viewWithText(learn.requireView(), "第二章 资产")!!.let { (it.parent as android.view.View).performClick() }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CourseHomeActivity::class.java.name, intent.component!!.className)
        assertEquals("101", intent.getStringExtra("course_id"))
        assertEquals("202", intent.getStringExtra("chapter_id"))
    }
}
