/*
 * Drives the free-materials path end to end in Robolectric against the test server that ServerRule
 * supplies: home tile, level list, a level's folders, one folder's files, then a download and the
 * viewer it opens. The private helpers run in a fixed order. openFolders gets past the level list
 * and the folder guide, list finds each screen's RecyclerView, and rows waits until a file screen
 * has bound its rows. The signed-in test checks each request's query, the file saved to disk and
 * that a rebuilt file screen shows the file as downloaded. The signed-out test checks that a
 * download tap goes to login and fetches nothing.
 */
package com.lantavel.mfstudy.home

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.ClassifyActivity
import com.lantavel.mfstudy.ui.activity.FileActivity
import com.lantavel.mfstudy.ui.activity.FolderActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.WPSFileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** Home -> free materials: a level, its folders, a folder's files; download one and open it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class FreeFilesTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Every screen on this path keeps its rows under the same mRecyclerView id, so one lookup
     * serves the level, folder and file screens.
     */
    private fun list(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.mRecyclerView)

    /** Waits for a folder's rows, bound once the download records are read on a background thread. */
    private fun rows(files: android.app.Activity): RecyclerView {
        // The loop has a ten second deadline. If no row has bound by then, the still empty list is
        // returned, so the row lookups after it fail instead of the test hanging.
        val end = System.currentTimeMillis() + 10_000
        while (list(files).childCount == 0 && System.currentTimeMillis() < end) Screens.waitFor(100)
        return list(files)
    }

    /** Home -> the level list -> a level -> its folders, with the folder guide dismissed. */
    private fun openFolders(level: String): android.app.Activity {
        val (main, home) = Screens.tab(0)
        // Drops any activity started so far, so the screen read after the tile tap is the one that
        // tap asked for.
        shadowOf(main).clearNextStartedActivities()
        val classify = Mine.open(main, home, R.id.itv_free_file)
        assertTrue(classify is ClassifyActivity)
        assertTrue(Screens.texts(list(classify)).containsAll(listOf("初级会计", "中级会计")))
        Screens.tapText(list(classify), level)
        val folders = Screens.next(classify)
        assertTrue(folders is FolderActivity)
        // The double bang fails at once if no guide dialog is showing. The folder rows are read
        // only after it has been dismissed.
        Screens.dialog()!!.findViewById<View>(R.id.tv_guide).performClick()
        Screens.idle()
        return folders
    }

    @Test
    fun downloadAFileFromAFolderAndOpenIt() {
        Screens.login(rule)
        // Set together with the free space below before any download is tapped, since the download
        // is expected to reach the server in this test.
        App.canDownloadPref = true
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000) // a device with 4 GB free

        val folders = openFolders("初级会计")
        // Picking a level stores it as the classify preference, and its id 1400 is the classify
        // value in the folder query just after.
        assertEquals("1400", App.getFileClassifyPref()!!.id)
        assertEquals("初级会计", folders.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("classify=1400&show=0", Home.lastQuery(rule, "v1/file"))
        assertTrue(Screens.texts(list(folders)).containsAll(listOf("历年真题", "复习资料")))

        Screens.rowWithText(list(folders), "历年真题").performClick()
        val files = Screens.next(folders) as FileActivity
        // Opening the folder asks v1/file again with the folder's own classify value, 1401, in
        // place of the level's 1400.
        assertEquals("classify=1401&show=0", Home.lastQuery(rule, "v1/file"))
        assertTrue(Screens.texts(rows(files)).containsAll(listOf("2023年初级会计实务真题", "2022年经济法基础真题")))

        Screens.rowWithText(list(files), "2023年初级会计实务真题").findViewById<View>(R.id.tv_download).performClick()
        Screens.waitFor(500)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the row's change animation
        // The download must have fetched the file's path from the test server before the row can
        // offer to open it.
        assertTrue(rule.server.requests().any { it.path == "files/zhenti2023.pdf" })
        Screens.tapText(Screens.rowWithText(list(files), "2023年初级会计实务真题"), "查看")

        // The tap on the row's open text is expected to start the document viewer, carrying the
        // saved file's local path as an extra.
        val open = shadowOf(files).nextStartedActivity
        assertEquals(WPSFileActivity::class.java.name, open.component!!.className)
        val saved = File(open.getStringExtra("localPath")!!)
        // The path is passed as the message, so a failure shows where the file actually went.
        assertTrue(saved.path, saved.path.contains("/${Environment.DIRECTORY_DOWNLOADS}/doc/"))
        assertEquals(40960L, saved.length())

        // the folder opened again shows the file as downloaded
        val again = Robolectric.buildActivity(FileActivity::class.java, files.intent).setup().get()
        val row = Screens.rowWithText(rows(again), "2023年初级会计实务真题")
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_check).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_download).visibility)
    }

    @Test
    fun aSignedOutDownloadAsksForLoginFirst() {
        // No login comes first here, so the user is signed out.
        val folders = openFolders("初级会计")
        Screens.rowWithText(list(folders), "历年真题").performClick()
        val files = Screens.next(folders)
        Screens.rowWithText(rows(files), "2023年初级会计实务真题").findViewById<View>(R.id.tv_download).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(files).nextStartedActivity.component!!.className)
        // The login redirect must happen before any request for the file is made.
        assertTrue(rule.server.requests().none { it.path == "files/zhenti2023.pdf" })
    }
}
