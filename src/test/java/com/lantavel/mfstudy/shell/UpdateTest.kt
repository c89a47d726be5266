/*
 * Tests the app update flow. A published version makes either the main screen's prompt or the
 * Settings check-update row start UpdateAppActivity, which downloads the APK in onCreate into the
 * external downloads folder under other. publish sets the next v1/appversion/android answer, and
 * updateScreen finds the started intent and creates the screen. The test then runs the rest of the
 * lifecycle itself. When the archive reads as this app's package, install asks for unknown-source
 * permission and then starts the installer through the file provider. Without that package info,
 * the screen shows an error dialog and finishes.
 */
package com.lantavel.mfstudy.shell

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.net.download.DownloadManager2
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.MainActivity
import com.lantavel.mfstudy.ui.activity.SettingsActivity
import com.lantavel.mfstudy.ui.activity.UpdateAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/** The update check (at start and in Settings), the APK's download from the server and its install. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val rule = ServerRule()

    /** The device has room for the download; the download manager (one per process) starts with this test's app. */
    @Before
    fun setUp() {
        // Registering stats for / makes StatFs report free space there during the download.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        // Setting the static instance field to null by reflection drops any manager an earlier
        // test left behind.
        DownloadManager2::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The server publishes version 9.0.0 (the app is 2.3.0), an update the user may put off, with the seeded APK. */
    private fun publish() = rule.server.failNext("v1/appversion/android", 200,
        """{"code":200,"msg":"success","data":{"latest_version":"9.0.0","depict":"修复已知问题","update_level":"2",""" +
            """"download_url":"${rule.server.baseUrl()}files/app.apk"}}""")

    /** Creates the update screen its caller started; the download runs in onCreate, its end waits on the main looper. */
    private fun updateScreen(caller: Activity): Pair<ActivityController<UpdateAppActivity>, File> {
        // single throws if the caller started no update screen or more than one.
        val intent = Shell.started(caller).single { it.component?.className == UpdateAppActivity::class.java.name }
        // Only create runs here, so the test can inspect the downloaded file before start and
        // resume.
        val controller = Robolectric.buildActivity(UpdateAppActivity::class.java, intent).create()
        val dir = File(caller.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "other")
        // The download has run by the time create returns, so exactly one .apk must be in the
        // folder.
        return controller to dir.listFiles()!!.single { it.name.endsWith(".apk") }
    }

    @Test
    fun theNewVersionIsDownloadedAndHandedToTheInstaller() {
        publish()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        // The prompt is found by its description text, and its update-now button is tapped.
        Screens.tapText(Screens.dialogWith("修复已知问题").window!!.decorView, "立即更新")

        val (controller, apk) = updateScreen(main)
        // The length check fails if the file was only partly written.
        assertEquals(262144L, apk.length())
        // the system reads the downloaded archive as this app's package
        shadowOf(main.packageManager).setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = main.packageName })
        // Resuming and idling lets the download's completion, queued on the main looper, fill in
        // the version and progress labels.
        val update = controller.start().resume().visible().get()
        Screens.idle()
        assertEquals("版本号: v9.0.0", update.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("100%", update.findViewById<TextView>(R.id.tv_progress).text.toString())

        update.findViewById<View>(R.id.btn_install).performClick()
        // Install first asks for the unknown-sources permission; only after that result returns OK
        // does the install view start.
        val allow = shadowOf(update).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.action)
        shadowOf(update).receiveResult(allow.intent, Activity.RESULT_OK, null)
        val install = Shell.started(update).single { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is offered as a content URI under the file provider's downloads path, with read
        // permission granted on the intent.
        assertEquals("content://com.lantavel.mfstudy.fileprovider/downloads/other/${apk.name}", install.data.toString())
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun anArchiveOfAnotherAppIsNotOfferedForInstall() {
        publish()
        // Settings checks the version on open, so its row already shows that a new version was
        // found.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        Screens.idle()
        val item = settings.findViewById<View>(R.id.item_check_update)
        assertEquals("检查到新版本", item.findViewById<TextView>(R.id.tv_right).text.toString())
        item.performClick()
        Mine.tapInDialog("立即更新")

        val (controller, apk) = updateScreen(settings)
        assertEquals(262144L, apk.length())
        val update = controller.start().resume().visible().get()
        Screens.idle()
        // With no package info recorded for the archive, the screen shows an error dialog instead
        // of installing.
        assertTrue(Mine.dialogTexts().contains("下载信息异常"))
        Mine.tapInDialog("我知道了")
        assertTrue(update.isFinishing)
        // After the dialog is dismissed the screen finishes without starting anything.
        assertNull(shadowOf(update).nextStartedActivity)
    }
}
