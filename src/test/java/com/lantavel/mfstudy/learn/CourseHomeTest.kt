/*
 * Drives CourseHomeActivity under Robolectric against the fake server of ServerRule. It checks the
 * chapter list, the subject picker, the not-bought path and the intent sent by a lesson's video
 * button. Each test builds the screen through open(), which logs a user in and then runs the
 * activity to resumed, so the screen's requests go out during setup. Robolectric only records the
 * activities a screen starts, so the tests read the recorded intent instead of a new screen.
 */
package com.lantavel.mfstudy.learn

import android.content.Intent
import android.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity
import com.lantavel.mfstudy.ui.activity.VideoActivity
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

/** A course home shows a subject's chapter tree and exam notice, switches subjects, and opens a lesson's video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class CourseHomeTest {
    @get:Rule
    val rule = ServerRule()

    /** Opens a course home as the Learn tab does for a subject row. */
    private fun open(courseId: String, chapterId: String, user: String = "1001"): CourseHomeActivity {
        // Login comes first because setup() runs create, start and resume in one go, and the
        // screen sends its requests during those steps.
        Screens.login(rule, user)
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseHomeActivity::class.java)
            .putExtra("course_id", courseId).putExtra("course_name", "课程$courseId").putExtra("chapter_id", chapterId)
        val home = Robolectric.buildActivity(CourseHomeActivity::class.java, intent).setup().get()
        Screens.idle()
        return home
    }

    private fun list(home: CourseHomeActivity) = home.findViewById<RecyclerView>(R.id.mRecyclerView)

    @Test
    fun showsChapterTreeAndOpensLessonVideo() {
        val home = open("102", "211")
        val texts = Screens.texts(list(home))
        assertTrue(texts.toString(), texts.containsAll(listOf("第一章 总论", "经济法基础考试时长90分钟", "冲刺串讲(2)", "1.1 法律关系")))
        // The header is the first laid-out child that holds lv_limit, and only that row's own
        // tv_title is read, so titles in other rows cannot match.
        val header = (0 until list(home).childCount).map { list(home).getChildAt(it) }.first { it.findViewById<android.view.View>(R.id.lv_limit) != null }
        assertEquals("第一章 总论", header.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())

        Screens.rowWithText(list(home), "1.1 法律关系").findViewById<android.view.View>(R.id.btn_video).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component!!.className)
        assertEquals("311", intent.getStringExtra("video_id"))
        // The chapterChildName carried to the video is the group name without the "(2)" the list
        // shows after it: "冲刺串讲", not "冲刺串讲(2)".
        val param = intent.getSerializableExtra("data_bean") as CourseDetailBean.CourseParam
        assertEquals(listOf("102", "211", "冲刺串讲"), listOf(param.courseID, param.chapterID, param.chapterChildName))
    }

    @Test
    fun pickerSwitchesToAnotherSubject() {
        val home = open("101", "201")
        list(home).findViewById<android.view.View>(R.id.layout_title_area).performClick()
        Screens.idle()
        Screens.viewWithText(Screens.dialog()!!.window!!.decorView, "第二章 资产")!!.performClick()
        Screens.idle()
        // The reload asks for chapter 202 of course 101, with the chapter id first in the path.
        assertTrue(rule.server.requests().any { it.path == "v1/chapter/202/101" })
        assertTrue(Screens.texts(list(home)).containsAll(listOf("第二章 资产", "2.2 银行存款")))
    }

    @Test
    fun courseNotBoughtShowsServerMessageAndCloses() {
        // For course 102 the server answers user 1002 with the not-bought message, as the asserts
        // expect, and confirming that dialog finishes the screen.
        val home = open("102", "211", user = "1002")
        val dialog = Screens.dialog() as AlertDialog
        assertTrue(Screens.texts(dialog.window!!.decorView).contains("您还未购买该课程"))
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        assertTrue(home.isFinishing)
    }
}
