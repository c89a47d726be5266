/*
 * Walks from a course home's live row into LiveVideoActivity. It then checks the live-room
 * request, the title, the hidden cover, a sent chat line and playback across going to the
 * background and back. Rx timers on the computation scheduler are pinned to TestSchedulers that
 * nobody advances, so no countdown fires. The test keeps the live screen's controller so it can
 * drive the lifecycle steps itself.
 */
package com.lantavel.mfstudy.learn

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity
import com.lantavel.mfstudy.ui.activity.LiveVideoActivity
import com.lantavel.mfstudy.ui.widget.live.LiveVideoView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A course home opens its live class, which joins the live room and carries the user's chat. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class LiveTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun courseHomeOpensLiveClassAndChatShows() {
        // The cover's countdown ticker stays still.
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
        Screens.login(rule)
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseHomeActivity::class.java)
            .putExtra("course_id", "101").putExtra("course_name", "课程101").putExtra("chapter_id", "201")
        val home = Robolectric.buildActivity(CourseHomeActivity::class.java, intent).setup().get()
        Screens.idle()
        val list = home.findViewById<RecyclerView>(R.id.mRecyclerView)
        Screens.tapText(Screens.rowWithText(list, "1.3 直播答疑：会计要素"), "查看直播")

        // The live screen is built from the intent the home recorded. The controller is kept for
        // the pause/stop and restart/start/resume steps below.
        val screen = Robolectric.buildActivity(LiveVideoActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val live = screen.get()
        Screens.idle()
        assertTrue(rule.server.requests().any { it.path == "v1/live/303" })
        assertEquals("live303", live.findViewById<TextView>(R.id.tv_live_title).text.toString())
        assertEquals(View.GONE, live.findViewById<View>(R.id.rl_cover).visibility)

        live.findViewById<EditText>(R.id.inputEdit).setText("老师好")
        live.findViewById<View>(R.id.sendMessageView).performClick()
        Screens.idle()
        // The chat shows the line after a "张同学：" prefix, and contains is used because the view may
        // hold more text around it.
        assertTrue(Screens.texts(live.window.decorView).any { it.contains("张同学：老师好") })

        // The class plays while the screen shows, stops when it goes to the background and plays again on return.
        val video = live.findViewById<LiveVideoView>(R.id.video_view_live)
        assertTrue(video.isPlaying())
        // pause then stop, and later restart, start and resume, follow the order in which Android
        // itself calls these steps.
        screen.pause().stop()
        Screens.idle()
        assertFalse(video.isPlaying())
        screen.restart().start().resume()
        Screens.idle()
        assertTrue(video.isPlaying())
    }
}
