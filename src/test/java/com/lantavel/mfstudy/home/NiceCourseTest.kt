/*
 * Opens the selected-course list from the Home tab's "more" link and checks its first request and
 * rows. A signed-in tap on a course starts VideoActivity with the course and chapter as extras,
 * and a signed-out tap starts LoginActivity. openFromHome clears the activities already started,
 * so the next one read is the list screen.
 */
package com.lantavel.mfstudy.home

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.NiceCourseActivity
import com.lantavel.mfstudy.ui.activity.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home -> selected courses (v1/course/nice, paged) -> a course opens its video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class NiceCourseTest {
    @get:Rule
    val rule = ServerRule()

    /** The Home tab's "more" of the selected courses. */
    private fun openFromHome(): Activity {
        val (main, home) = Screens.tab(0)
        // Clears the activity queue so that Mine.open reads back the list screen instead of
        // anything the home tab started by itself.
        shadowOf(main).clearNextStartedActivities()
        return Mine.open(main, home, R.id.tvMoreCourse)
    }

    @Test
    fun moreOpensTheListAndACourseOpensItsVideo() {
        Screens.login(rule)
        val nice = openFromHome()
        assertTrue(nice is NiceCourseActivity)
        // The list asks with is_page=1 and page 1, while the Home feed asks the same endpoint with
        // is_page=0.
        assertEquals("is_page=1&page=1", Home.lastQuery(rule, "v1/course/nice"))
        val list = nice.findViewById<RecyclerView>(R.id.mRecyclerView)
        val texts = Screens.texts(list)
        // Each row shows a title, a learner count and a tag, so all three kinds of text are
        // checked together.
        assertTrue(texts.toString(), texts.containsAll(listOf("初级会计实务精讲班", "经济法基础冲刺班", "600已学", "冲刺")))

        Screens.rowWithText(list, "经济法基础冲刺班").performClick()
        val intent = shadowOf(nice).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        // The extra is a serialized CourseParam. The chapter id and name in it come from the
        // course's chapter, 211, not from the course id, 102.
        val param = intent.getSerializableExtra("data_bean") as CourseDetailBean.CourseParam
        assertEquals(listOf("102", "经济法基础冲刺班", "211", "第一章 总论"),
            listOf(param.courseID, param.courseName, param.chapterID, param.chapterName))
        // video_id repeats the chapter id, 211.
        assertEquals("211", intent.getStringExtra("video_id"))
        assertTrue(Home.videosOf(intent).contains("1.1 法律关系"))
    }

    @Test
    fun signedOutTapGoesToLogin() {
        // Without Screens.login the tap must go to LoginActivity instead of the video screen.
        val nice = openFromHome()
        Screens.rowWithText(nice.findViewById(R.id.mRecyclerView), "经济法基础冲刺班").performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(nice).nextStartedActivity.component!!.className)
    }
}
