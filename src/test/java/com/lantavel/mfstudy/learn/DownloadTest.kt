/*
 * Runs the download path end to end. It starts at the player's download button, goes through the
 * download list and the file fetch from the fake server, then follows Mine's My downloads to the
 * saved lesson, which plays from its local file. The second test leaves the download and
 * mobile-data flags unset and checks that a tap only asks and requests nothing. Robolectric
 * records started activities but does not launch them, so each screen is built from a recorded
 * intent.
 */
package com.lantavel.mfstudy.learn

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.net.download.DownloadVideoProvider
import com.lantavel.mfstudy.ui.activity.DownloadMoreActivity
import com.lantavel.mfstudy.ui.activity.VideoActivity
import com.lantavel.mfstudy.ui.widget.player.AliyunVodPlayerView
import com.lantavel.mfstudy.ui.widget.player.PlayerSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** A lesson video is downloaded from the player's download list, then found in My downloads and played from its file. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    @get:Rule
    val rule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun list(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.mRecyclerView)

    @Test
    fun downloadsVideoAndPlaysItFromMyDownloads() {
        Screens.login(rule)
        // Both App flags are set first so that neither mobile-data playback nor downloading stops
        // to ask the user.
        App.can4GPlayVideoPref = true
        App.canDownloadPref = true
        // The three counts are total, free and available blocks for the root path.
        ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000) // Robolectric's storage reports no free space by default
        val param = CourseDetailBean.CourseParam("101", "初级会计实务精讲班", "", "201", "第一章 会计概述", "251", "基础精讲")
        val intent = Intent(app, VideoActivity::class.java).putExtra("video_id", "301").putExtra("data_bean", param)
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        Screens.waitFor(1000)

        Screens.tapText(video.findViewById(R.id.video_view), "下载")
        // The player opens the download list for a result, so the intent is read from the
        // for-result record and the list screen is built from it.
        val request = shadowOf(video).nextStartedActivityForResult
        val more = Robolectric.buildActivity(DownloadMoreActivity::class.java, request.intent).setup().get()
        Screens.waitFor(500)
        assertTrue(Screens.texts(list(more)).containsAll(listOf("1.1 会计的概念与目标", "1.2 会计基本假设")))
        // The row's progress button starts that lesson's download, and the check on
        // files/vid302.mp4 shows the file itself was fetched.
        Screens.rowWithText(list(more), "1.2 会计基本假设").findViewById<View>(R.id.rpb_progress).performClick()
        Screens.waitFor(1000)
        assertTrue(rule.server.requests().any { it.path == "files/vid302.mp4" })

        // Mine -> my downloads -> the course -> its lesson group -> the file.
        val (main, mine) = Screens.tab(2)
        mine.requireView().findViewById<View>(R.id.itv_download).performClick()
        val courses = Screens.next(main)
        Screens.waitFor(500)
        Screens.rowWithText(list(courses), "初级会计实务精讲班").performClick()
        val groups = Screens.next(courses)
        Screens.waitFor(500)
        Screens.rowWithText(list(groups), "基础精讲").performClick()
        val done = Screens.next(groups)
        Screens.waitFor(500)
        Screens.rowWithText(list(done), "1.2 会计基本假设").performClick()
        val offline = Screens.next(done) as VideoActivity
        // Robolectric gives no window focus by itself, so the test hands it to the offline player
        // before letting time run.
        offline.onWindowFocusChanged(true)
        Screens.waitFor(1000)
        // Running the main looper for two seconds lets playback advance, and the positive
        // videoPostion below relies on that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        assertEquals("1.2 会计基本假设", offline.findViewById<TextView>(R.id.tv_video_title).text.toString())
        assertEquals("localSource", PlayerSource.playSource)
        assertTrue(offline.findViewById<AliyunVodPlayerView>(R.id.video_view).videoPostion > 0)
        // single fails if the provider holds no record, or more than one, for file 302. The saved
        // file must be 32768 bytes long.
        val saved = DownloadVideoProvider.getInstance(app).getFileInfos().single { it.getFileID() == "302" }
        assertEquals(32768L, File(saved.getLocalPath()).length())
    }

    @Test
    fun offWifiWithoutPermissionAsksAndDownloadsNothing() {
        Screens.login(rule)
        val param = CourseDetailBean.CourseParam("101", "课程101", "", "202", "第二章 资产", "252", "基础精讲")
        // fileID 304 is the one the last check watches: neither a v1/video/304 lookup nor any
        // files/ download may happen.
        param.fileID = "304"
        val intent = Intent(app, DownloadMoreActivity::class.java).putExtra("data_bean", param)
            .putExtra("action", PageType.DOWNLOAD_LIST)
        val more = Robolectric.buildActivity(DownloadMoreActivity::class.java, intent).setup().get()
        Screens.waitFor(500)

        // Robolectric's network counts as mobile data and this test does not set the App flags, so
        // the tap is expected to raise only the confirm dialog.
        Screens.rowWithText(list(more), "2.1 库存现金").findViewById<View>(R.id.rpb_progress).performClick()
        val dialog = Screens.dialog()!!
        assertTrue(Screens.texts(dialog.window!!.decorView).contains(more.getString(R.string.should_download_tip)))
        assertTrue(rule.server.requests().none { it.path == "v1/video/304" || it.path.startsWith("files/") })
    }
}
