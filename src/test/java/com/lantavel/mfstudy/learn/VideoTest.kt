/*
 * Exercises VideoActivity against the fake server: resuming from a stored position, the
 * mobile-data hold, switching episodes from the list, and a course that was not bought. open()
 * installs the shared TestScheduler as the computation scheduler before the screen exists, so the
 * progress timer is built on it and fires only when a test advances it. Playback time runs on the
 * main looper instead, which play() moves forward in whole seconds. Tests that set
 * App.can4GPlayVideoPref skip the mobile-data hold, while the one that leaves it unset sees the
 * hold.
 */
package com.lantavel.mfstudy.learn

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.VideoActivity
import com.lantavel.mfstudy.ui.widget.player.AliyunVodPlayerView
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

/** A course video streams, resumes where the server says and reports its position. */
@RunWith(RobolectricTestRunner::class)
class VideoTest {
    @get:Rule
    val rule = ServerRule()

    /** Holds the screen's 10 s progress timer until the test moves it. */
    private val clock = TestScheduler()

    /** Opens a lesson as the course home does for its video button (default: lesson 311 of course 102). */
    private fun open(
        param: CourseDetailBean.CourseParam = CourseDetailBean.CourseParam("102", "经济法基础冲刺班", "", "211", "第一章 总论", "253", "冲刺串讲"),
        videoId: String = "311"
    ): Pair<VideoActivity, AliyunVodPlayerView> {
        // This must run before the activity is built, because a timer created earlier would sit on
        // the real computation scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java)
            .putExtra("video_id", videoId).putExtra("data_bean", param)
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        Screens.waitFor(1000)
        return video to video.findViewById(R.id.video_view)
    }

    private fun title(video: VideoActivity) = video.findViewById<TextView>(R.id.tv_video_title).text.toString()

    /**
     * Idles the main looper for the given seconds, which moves playback on by that much: after
     * play(2), 30 s becomes 32 s.
     */
    private fun play(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun resumesAtServerPositionAndSavesProgress() {
        Screens.login(rule)
        App.can4GPlayVideoPref = true
        // Watched earlier up to 30 s.
        ApiManager.service.saveVideoProgress("311", "10", "30.0").blockingFirst()

        val (video, player) = open()
        assertEquals("1.1 法律关系", title(video))
        assertTrue(Screens.texts(player).toString(), Screens.texts(player).contains("00:30"))

        play(2)
        // Ten seconds fire the progress timer once. After that, both a v1/progress save carrying
        // the 32 s position and a v1/progress/311 request are expected.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        Screens.idle()
        val save = rule.server.requests().last { it.path == "v1/progress" }
        assertEquals("chapter_id=311&progress=10&previous=32.0", save.body)
        assertTrue(rule.server.requests().any { it.path == "v1/progress/311" })
    }

    @Test
    fun mobileDataHoldsStreamUntilUserContinues() {
        Screens.login(rule)
        val (_, player) = open()
        assertTrue(Screens.texts(player).contains("当前为移动网络，继续播放将消耗流量"))
        play(2)
        // Without the flag the stream is held, so two seconds of looper time leave the position at
        // 0.
        assertEquals(0, player.videoPostion)

        Screens.tapText(player, "继续播放")
        Screens.waitFor(500)
        play(2)
        assertFalse(Screens.texts(player).contains("当前为移动网络，继续播放将消耗流量"))
        assertTrue(player.videoPostion > 0)
    }

    @Test
    fun listSwitchesToAnotherEpisode() {
        Screens.login(rule)
        App.can4GPlayVideoPref = true
        // Course 101's lesson 301 is opened here, so the list holds that chapter's episodes.
        val (video, _) = open(CourseDetailBean.CourseParam("101", "初级会计实务精讲班", "", "201", "第一章 会计概述", "251", "基础精讲"), "301")
        val list = video.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals("1.1 会计的概念与目标", title(video))

        Screens.rowWithText(list, "1.2 会计基本假设").performClick()
        Screens.waitFor(500)
        assertEquals("1.2 会计基本假设", title(video))
        assertTrue(rule.server.requests().any { it.path == "v1/video/302" })
    }

    @Test
    fun courseNotBoughtShowsServerMessageAndPlaysNothing() {
        Screens.login(rule, "1002")
        App.can4GPlayVideoPref = true
        val (_, player) = open()
        assertEquals("您还未购买该课程", ShadowToast.getTextOfLatestToast())
        // The not-bought answer comes before any v1/video/311 request, so nothing plays and the
        // position stays 0.
        assertTrue(rule.server.requests().none { it.path == "v1/video/311" })
        play(2)
        assertEquals(0, player.videoPostion)
    }
}
