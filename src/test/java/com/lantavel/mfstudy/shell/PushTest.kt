/*
 * Tests push messaging against the cloud push service and the system's notification setting, which
 * the tests set through the NotificationManager shadow. With notifications off, the main screen
 * prompts and leads to the app's notification settings. Once they are on and the screen comes
 * back, the prompt is gone, the push pref is set and the channel is on. In Settings the push
 * switch turns push off and will not turn it back on while notifications are off.
 * App.initPrivateService followed by reopening Settings turns a stored-on pref off in that state.
 */
package com.lantavel.mfstudy.shell

import android.app.NotificationManager
import android.provider.Settings
import android.widget.Switch
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.MainActivity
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

/** Push turned on from the main screen's prompt, and off and on again with the Settings switch, which follows the system's notification setting. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so each check asks the factory for the service at that moment.
     */
    private val push get() = PushServiceFactory.getCloudPushService()

    /** The system's notification setting for the app. */
    private fun notifications(on: Boolean) = shadowOf(RuntimeEnvironment.getApplication()
        .getSystemService(NotificationManager::class.java)).setNotificationsEnabled(on)

    @Test
    fun pushIsTurnedOnFromThePromptOnceNotificationsAreAllowed() {
        notifications(false)
        // The controller is kept so the test can later take the screen through stop and restart.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        Screens.idle()
        assertFalse(push.isPushChannelOn)
        val prompt = Screens.dialogWith("开启消息通知")
        Screens.tapText(prompt.window!!.decorView, "去开启")
        // The prompt's button starts the system notification settings for this package, among
        // anything else the main screen started.
        val system = Shell.started(main).single { it.action == Settings.ACTION_APP_NOTIFICATION_SETTINGS }
        assertEquals(main.packageName, system.getStringExtra(Settings.EXTRA_APP_PACKAGE))

        // the user allows notifications there and comes back
        notifications(true)
        // Coming back from settings is played as pause, stop, restart and resume; by then the
        // prompt has closed and push is on.
        controller.pause().stop().restart().resume()
        Screens.idle()
        assertFalse(prompt.isShowing)
        assertTrue(App.canPushMsgPref)
        assertTrue(push.isRegistered && push.isPushChannelOn)
    }

    @Test
    fun theSettingsSwitchTurnsPushOffAndAsksForNotificationsToTurnItOn() {
        // Push is stored on before Settings opens, so the switch starts checked.
        App.canPushMsgPref = true
        val (main, mine) = Screens.tab(2)
        val settings = Mine.open(main, mine, R.id.btn_settings)
        val switch = settings.findViewById<Switch>(R.id.switch_push_message)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(App.canPushMsgPref)
        assertFalse(push.isPushChannelOn)

        notifications(false)
        // With notifications off, the click does not take: the switch stays unchecked, the channel
        // stays off and a dialog asks for notifications first.
        switch.performClick()
        assertFalse(switch.isChecked)
        assertFalse(push.isPushChannelOn)
        assertTrue(Mine.dialogTexts().contains("开启推送功能前请先开启通知权限"))
        Mine.tapInDialog("去开启")
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).nextStartedActivity.action)
        // opened with push stored on while notifications are off, Settings turns push off
        App.canPushMsgPref = true
        // initPrivateService runs while the pref is on and notifications are off, before Settings
        // is reopened.
        App.initPrivateService()
        val again = Mine.open(main, mine, R.id.btn_settings)
        assertFalse(again.findViewById<Switch>(R.id.switch_push_message).isChecked)
        assertFalse(App.canPushMsgPref)
        assertFalse(push.isPushChannelOn)
    }
}
