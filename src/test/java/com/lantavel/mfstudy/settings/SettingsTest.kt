/*
 * Drives the settings screen reached from the Mine tab and checks three things: clearing the cache
 * after a confirmation, keeping the download and 4G switches across visits, and the about and
 * guide rows. Each test first opens tab 2 through Screens.tab, then opens settings with Mine.open
 * on that tab's button. Requests go to the ServerRule's server, whose request log the guide test
 * reads afterwards.
 */
package com.lantavel.mfstudy.settings

import com.lantavel.mfstudy.Screens
import android.widget.Switch
import android.widget.TextView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.AboutActivity
import com.lantavel.mfstudy.ui.activity.ArticleInfoActivity
import com.lantavel.mfstudy.ui.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Mine -> settings: clearing the cache, the download and 4G switches, about and the guide. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Reads the size label on the clear-cache row, so the before and after assertions read the
     * same view.
     */
    private fun cacheText(settings: SettingsActivity) =
        settings.findViewById<android.view.View>(R.id.item_clear_cache).findViewById<TextView>(R.id.tv_right).text.toString()

    @Test
    fun clearingTheCacheAfterConfirmEmptiesIt() {
        val (main, mine) = Screens.tab(2)
        Screens.waitFor(300) // the tab's answers are written to the HTTP cache on other threads
        // Emptying the folder after the wait leaves only the file written next, so the label's
        // size comes from that file alone.
        main.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        // The file sits in a subfolder, so the size must count nested files: its 2048 bytes have
        // to read as 2.00KB.
        val cached = File(main.cacheDir, "pages/page1.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val settings = Mine.open(main, mine, R.id.btn_settings) as SettingsActivity
        assertEquals("2.00KB", cacheText(settings))

        // The click only opens the confirmation; nothing is deleted until the dialog's confirm
        // button is tapped.
        settings.findViewById<android.view.View>(R.id.item_clear_cache).performClick()
        assertTrue(Mine.dialogTexts().contains("确定要清除缓存吗？"))
        Mine.tapInDialog("是")
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast())
        // After clearing, the label is refreshed to 0B and the nested file is gone as well.
        assertEquals("0B", cacheText(settings))
        assertFalse(cached.exists())
    }

    @Test
    fun downloadAnd4GSwitchesAreKeptForTheNextVisit() {
        val (main, mine) = Screens.tab(2)
        val settings = Mine.open(main, mine, R.id.btn_settings)
        // The download switch starts off in a fresh test, so one click turns it on.
        assertFalse(settings.findViewById<Switch>(R.id.switch_download).isChecked)
        settings.findViewById<Switch>(R.id.switch_download).performClick()
        settings.findViewById<Switch>(R.id.switch_4g).performClick()
        // Each click stores its pref on App at once, before the screen closes.
        assertTrue(App.canDownloadPref && App.can4GPlayVideoPref)

        // Reopening builds a new activity, so the checked switches there must come from the stored
        // prefs, not from the old views.
        settings.finish()
        val again = Mine.open(main, mine, R.id.btn_settings)
        assertTrue(again.findViewById<Switch>(R.id.switch_download).isChecked)
        assertTrue(again.findViewById<Switch>(R.id.switch_4g).isChecked)
    }

    @Test
    fun aboutShowsTheVersionAndTheGuideOpensItsArticle() {
        val (main, mine) = Screens.tab(2)
        val settings = Mine.open(main, mine, R.id.btn_settings)
        // The about and guide rows are opened from the settings screen, which is both the caller
        // and the view root here.
        val about = Mine.open(settings, settings, R.id.item_about)
        assertTrue(about is AboutActivity)
        assertEquals("V2.3.0", about.findViewById<TextView>(R.id.tv_version).text.toString())

        val guide = Mine.open(settings, settings, R.id.item_common_problem)
        // The guide screen learns which article to show from the action extra, and its article
        // request carries type=100.
        assertEquals(PageType.GUIDE_INFO, guide.intent.getSerializableExtra("action"))
        assertEquals("type=100", rule.server.requests().last { it.path == "v1/articleInfo" }.query)
        assertEquals("常见问题", guide.findViewById<TextView>(R.id.tbv_tv_title).text.toString())
        // The article body reaches the page through loadDataWithBaseURL, so the test reads the
        // HTML that the shadow recorded.
        assertTrue(shadowOf(Web.page(guide as ArticleInfoActivity)).lastLoadDataWithBaseURL.data.contains("我的下载"))
    }
}
