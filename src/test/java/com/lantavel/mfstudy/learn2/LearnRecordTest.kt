/*
 * Seeds a watched lesson through the API, opens the learning-record screen for course 101, and
 * checks its tabs, the two record requests and the row in the video list. Both record lists are
 * requested on open, for page 1 of the course named in the extras. The test picks the tab's list
 * fragment by the id in its data_bean argument and taps the row's root view, expecting a
 * VideoActivity intent for that lesson.
 */
package com.lantavel.mfstudy.learn2

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.LearnRecordActivity
import com.lantavel.mfstudy.ui.activity.VideoActivity
import com.lantavel.mfstudy.ui.fragment.LearnRecordListFragment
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

/**
 * Learning records (LearnRecordActivity, no caller in the app: started as its extras say)
 * list the lessons watched, by day, under the "课程" tab, and a record opens its video.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class LearnRecordTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun videoRecordsListTheLessonWatchedAndOpenItsVideo() {
        Screens.login(rule)
        // Lesson 301 saved with progress 48 is what makes the row read "已学 48%".
        ApiManager.service.saveVideoProgress("301", "48", "600").blockingFirst()
        val intent = Intent(RuntimeEnvironment.getApplication(), LearnRecordActivity::class.java).putExtra("course_id", "101")
        val records = Robolectric.buildActivity(LearnRecordActivity::class.java, intent).setup().get()
        Screens.idle()

        assertTrue(Screens.texts(records.window.decorView).containsAll(listOf("学习记录", "课程", "做题")))
        val video = rule.server.requests().first { it.path == "v1/learnRecord/video" }
        assertEquals("page=1&course_id=101", video.query)
        assertTrue(rule.server.requests().any { it.path == "v1/learnRecord/question" && it.query == "page=1&course_id=101" })

        val page = records.supportFragmentManager.fragments.filterIsInstance<LearnRecordListFragment>()
            .single { (it.requireArguments().getSerializable("data_bean") as IDNameBean).id == "1" }
        val list = page.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val texts = Screens.texts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("1.1 会计的概念与目标", "已学 48%")))

        Screens.viewWithText(list, "1.1 会计的概念与目标")!!.let { row ->
            generateSequence(row) { it.parent as? android.view.View }.first { it.parent === list }.performClick()
        }
        val open = shadowOf(records).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, open.component!!.className)
        assertEquals("301", open.getStringExtra("video_id"))
        val param = open.getSerializableExtra("data_bean") as CourseDetailBean.CourseParam
        // The record's course and chapter come through as 101 and 201.
        assertEquals(listOf("101", "201"), listOf(param.courseID, param.chapterID))
    }
}
