/*
 * Tests the permission request MainActivity makes when it starts: storage, camera and microphone
 * under request code 1001. Each test answers by calling onRequestPermissionsResult directly,
 * giving every permission the same result. The rationale flag separates a plain denial, which
 * shows nothing, from a denial with don't-ask-again. That second case shows a toast and opens the
 * holder activity, whose dialog leads to the app's page in system settings.
 */
package com.lantavel.mfstudy.shell

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

/** Storage, camera and microphone asked for when the main screen opens (EasyPermissions). */
@RunWith(RobolectricTestRunner::class)
class PermissionsTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * The order matters: the recorded request is compared with this array as a list.
     */
    private val asked = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Shell.started drains whatever the main screen started on opening, so later checks see only
     * what the answer starts.
     */
    private fun start(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        Shell.started(main)
        return main
    }

    /**
     * The answer reuses the screen's request code and permission list, with one result for all.
     */
    private fun answer(main: MainActivity, result: Int) {
        main.onRequestPermissionsResult(1001, asked, IntArray(asked.size) { result })
        Screens.idle()
    }

    @Test
    fun grantedPermissionsAreNotAskedForAgain() {
        val main = start()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(1001, request.requestCode)
        assertEquals(asked.toList(), request.requestedPermissions.toList())

        // The grant is also recorded in the shadow app, so a second main screen finds the
        // permissions granted and requests nothing.
        shadowOf(main.application).grantPermissions(*asked)
        answer(main, PackageManager.PERMISSION_GRANTED)
        assertTrue(Shell.started(main).isEmpty())
        assertNull(shadowOf(start()).lastRequestedPermission)
    }

    @Test
    fun deniedForGoodTheyAreOfferedInTheAppSettings() {
        val main = start()
        // a plain denial: the system will ask again next time, nothing is shown
        asked.forEach { shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        answer(main, PackageManager.PERMISSION_DENIED)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(Shell.started(main).isEmpty())

        // denied with "don't ask again"
        asked.forEach { shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        answer(main, PackageManager.PERMISSION_DENIED)
        assertEquals("已拒绝权限" + asked.joinToString("\n") + "并不再询问", ShadowToast.getTextOfLatestToast())
        // The next started activity must be the holder that shows the go-to-settings dialog.
        val holder = Screens.next(main)
        assertTrue(holder is AppSettingsDialogHolderActivity)
        assertTrue(Mine.dialogTexts().contains("此功能需要" + asked.joinToString("\n") + "权限，否则无法正常使用，是否打开设置"))
        Mine.tapInDialog("好")
        // Confirming starts the app-details settings page for this package.
        val settings = shadowOf(holder).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.lantavel.mfstudy", settings.data.toString())
    }
}
