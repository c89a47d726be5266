package com.lantavel.mfstudy.media

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.service.FMPlayerService
import com.lantavel.mfstudy.ui.activity.FMActivity
import com.lantavel.mfstudy.ui.fragment.FMDetailFragment
import com.lantavel.mfstudy.ui.fragment.FMMenuFragment
import com.lantavel.mfstudy.ui.fragment.FMMenuListFragment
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** FM audio: Home -> FM -> a menu -> a programme, played by FMPlayerService (v1/getPlayAuth each), which saves it and moves on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class FmTest {
    @get:Rule
    val rule = ServerRule()

    private fun list(fragment: androidx.fragment.app.Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    private fun saved() = rule.server.requests().filter { it.path == "v1/radio/saveRecode" }.map { it.body }

    @Test
    fun theServicePlaysTheNextProgrammeOnCompletionAndSavesThePosition() {
        Screens.login(rule)
        // The system creates the service that the FM screen starts and binds.
        val service = Robolectric.buildService(FMPlayerService::class.java).create().get()
        val app = RuntimeEnvironment.getApplication()
        val player = service.onBind(Intent(app, FMPlayerService::class.java)) as FMPlayerService.PlayerBinder
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, FMPlayerService::class.java), player)

        val (main, home) = Screens.tab(0)
        home.requireView().findViewById<View>(R.id.lv_fm).performClick()
        Screens.idle()
        val fm = Screens.next(main) as FMActivity
        assertEquals(FMPlayerService::class.java.name, shadowOf(fm).nextStartedService.component!!.className)
        val menus = fm.supportFragmentManager.fragments.filterIsInstance<FMMenuFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<FMMenuListFragment>().first()
        Screens.rowWithText(list(menus), "会计入门十讲").performClick()
        Screens.idle()
        val detail = fm.supportFragmentManager.fragments.filterIsInstance<FMDetailFragment>().single()
        Screens.rowWithText(list(detail), "第1期 什么是会计").performClick()
        Screens.idle()
        // Robolectric's network is mobile data: the user agrees to play on it.
        Screens.dialog()?.let { Screens.tapText(it.window!!.decorView, "继续播放") }
        assertEquals("第1期 什么是会计", fm.findViewById<TextView>(R.id.tv_play_name).text.toString())
        assertEquals("radio_id=1111&status=0&play_time=0&parent_id=1110", saved().last())
        assertTrue(rule.server.requests().any { it.path == "v1/getPlayAuth" && it.query == "video_key=fmkey1111" })

        // The user drags the progress bar near the end (the screen's seek bar calls the service so);
        // the stand-in player's clock runs the 60 s programme to its end.
        Screens.waitFor(300) // the player prepares the programme on a background thread
        player.seekTo(59_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(saved().toString(), saved().contains("radio_id=1111&status=1&play_time=600&parent_id=1110"))
        assertEquals("radio_id=1112&status=0&play_time=0&parent_id=1110", saved().last())
        assertEquals("第2期 借贷记账法", fm.findViewById<TextView>(R.id.tv_play_name).text.toString())

        assertEquals(1, player.getCurrentIndex())
        assertTrue(rule.server.requests().any { it.path == "v1/getPlayAuth" && it.query == "video_key=fmkey1112" })
        Screens.waitFor(300) // the player prepares the programme on a background thread
        player.seekTo(59_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("radio_id=1112&status=1&play_time=720&parent_id=1110", saved().last())
        assertEquals("已经是最后一个文件", ShadowToast.getTextOfLatestToast())

        // The system destroys the service while a programme plays: its player is released and stops.
        player.playAt(0)
        Screens.waitFor(300)
        val playIcon = { shadowOf(fm.findViewById<ImageView>(R.id.iv_play).drawable).createdFromResId }
        assertEquals(R.mipmap.ic_stop_4, playIcon())
        service.onDestroy()
        Screens.idle()
        assertEquals(R.mipmap.ic_start_4, playIcon())
    }
}
