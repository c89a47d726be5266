package com.lantavel.mfstudy.docs

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.cache.DaoManager
import com.lantavel.mfstudy.settings.Web
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity
import com.lantavel.mfstudy.ui.activity.DocSubjectListActivity
import com.lantavel.mfstudy.ui.activity.WPSFileActivity
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * A course home's documents button lists the chapter's document groups
 * (v1/doc/{chapter}/subject/{course}); a group lists its documents (v1/doc?chapter_id); a document
 * downloads with Range requests into the app's download folder, resumes where a dropped connection
 * cut it, keeps its state in STUDY_FILE_INFO_BEAN, and opens in the document reader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class DocumentsTest {
    /**
     * Runs the stub server for each test.
     */
    @get:Rule
    val rule = ServerRule()

    /**
     * Lets the download records load (a background thread posts them back), then runs the main
     * looper, frames included (lists bind their rows on a frame).
     */
    private fun settle(millis: Long = 100) {
        Screens.waitFor(300)
        // Advancing the clock also runs frame callbacks and posts delayed up to [millis].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    private fun list(screen: Activity) = screen.findViewById<RecyclerView>(R.id.mRecyclerView)

    /** The documents of the group "基础精讲" of course 101's first chapter, opened from the group list. */
    private fun openGroup(groups: Activity): Activity {
        // The row is found by the group's full title as the list shows it.
        Screens.tapText(list(groups), "【第一章 会计概述 · 基础精讲】第一章精讲")
        val docs = Screens.next(groups)
        settle()
        // Checked only after settle, once the screen has loaded its rows.
        assertTrue(docs is DocSubjectListActivity)
        return docs
    }

    private fun tapInRow(screen: Activity, title: String, id: Int) {
        Screens.rowWithText(list(screen), title).findViewById<View>(id).performClick()
        Screens.idle()
        settle()
    }

    /** The stored download record of document 401: status, bytes read, local path. */
    private fun record(): Triple<Int, Long, String> =
        DaoManager.getInstance().daoSession.database.rawQuery(
            "SELECT status, read_length, local_path FROM STUDY_FILE_INFO_BEAN WHERE file_type = 2 AND file_id = ?", arrayOf("401")
        ).use { c ->
            assertEquals(1, c.count)
            // Exactly one record exists for document 401, so the first row is it.
            c.moveToFirst()
            Triple(c.getInt(0), c.getLong(1), c.getString(2))
        }

    @Test
    fun aDocumentDownloadsResumesAfterADroppedConnectionAndOpens() {
        Screens.login(rule)
        App.canDownloadPref = true // the user allowed downloads off Wi-Fi
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000) // a device's free space
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseHomeActivity::class.java)
            .putExtra("course_id", "101").putExtra("course_name", "初级会计实务精讲班").putExtra("chapter_id", "201")
        val home = Robolectric.buildActivity(CourseHomeActivity::class.java, intent).setup().get()
        Screens.idle()
        // The documents button is inside the course home's list.
        list(home).findViewById<View>(R.id.lv_download).performClick()
        val groups = Screens.next(home)
        settle()
        // The groups are fetched for chapter 201 of course 101.
        assertTrue(rule.server.requests().any { it.path == "v1/doc/201/subject/101" })

        val docs = openGroup(groups)
        // The group opened is 251, sent as chapter_id.
        assertEquals("chapter_id=251", rule.server.requests().last { it.path == "v1/doc" }.query)
        // On failure the message lists the texts the list shows.
        assertTrue(Screens.texts(list(docs)).toString(), Screens.texts(list(docs)).containsAll(listOf("第一章讲义", "第一章课件")))

        // the connection drops after 10000 of the file's 24576 bytes
        rule.server.cutNext("doc401.pdf", 10000)
        // Starts the download that the server cuts.
        tapInRow(docs, "第一章讲义", R.id.tv_download)
        val (cutStatus, cutRead, path) = record()
        // After the cut the record keeps status 5 and exactly the 10000 bytes received, matching
        // the partial file.
        assertEquals(5 to 10000L, cutStatus to cutRead)
        assertEquals(10000L, File(path).length())

        // back to the groups and in again: the download goes on from byte 10000
        docs.finish()
        // Reopening makes the screen load the stored record again.
        val again = openGroup(groups)
        tapInRow(again, "第一章讲义", R.id.tv_download)
        val ranges = rule.server.requests().filter { it.path == "files/doc401.pdf" }.map { it.header("Range") }
        // The first request asks from byte 0; the second resumes at 10000 for the other 14576
        // bytes.
        assertEquals(listOf("bytes=0-", "bytes=10000-"), ranges)
        val (status, read, localPath) = record()
        // When complete, the record holds status 6 and all 24576 bytes.
        assertEquals(6 to 24576L, status to read)
        // getExternalFilesDir(DOWNLOADS)/doc/<course>/<chapter>/<group>/ (the download manager keeps the files folder it was made with)
        assertTrue(localPath, localPath.contains("/Android/data/com.lantavel.mfstudy/") &&
            localPath.endsWith("/${Environment.DIRECTORY_DOWNLOADS}/doc/101/201/251/第一章讲义.pdf"))
        // Byte-equal to the server's file, so the resumed part was joined at the right place.
        assertArrayEquals(URL("${rule.server.baseUrl()}files/doc401.pdf").readBytes(), File(localPath).readBytes())

        tapInRow(again, "第一章讲义", R.id.tv_open)
        val reader = Screens.next(again)
        assertTrue(reader is WPSFileActivity)
        assertTrue(Screens.texts(reader.window.decorView).contains("第一章讲义"))
        // The reader needs longer to load the file.
        settle(600)
        // The reader shows the local file, not the server's address.
        assertEquals(localPath, Web.loadedUrl(reader))
    }
}
