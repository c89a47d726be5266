/*
 * Drives the launcher under Robolectric against the stub server of ServerRule. Each test answers
 * the privacy dialog through launchAndAnswer, then reads which activity the launcher asked to
 * start.
 */
package com.lantavel.mfstudy

import android.view.View
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.ui.activity.GuideActivity
import com.lantavel.mfstudy.ui.activity.LauncherActivity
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

/** Launch, accept the privacy terms, first-run guide. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule
    val server = ServerRule()

    private fun launchAndAnswer(button: Int): LauncherActivity {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Fails with a null pointer error when no dialog is showing, so the privacy prompt must
        // appear right after setup.
        Screens.dialog()!!.findViewById<View>(button).performClick()
        // Waits in real time so timers on other threads fire and what they post runs on the main
        // looper.
        Screens.waitFor(3500)
        return launcher
    }

    @Test
    fun acceptingTheTermsOpensTheGuideOnTheFirstRun() {
        val launcher = launchAndAnswer(R.id.btn_confirm)
        assertEquals(GuideActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun onceTheGuideWasSeenTheMainTabsOpen() {
        // Marks the guide as seen before launch, which changes the next screen from GuideActivity
        // to MainActivity.
        PreferenceDelegate.put("guide", true)
        val launcher = launchAndAnswer(R.id.btn_confirm)
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
    }

    @Test
    fun decliningTheTermsClosesTheApp() {
        val launcher = launchAndAnswer(com.hb.dialog.R.id.btn_cancel)
        assertTrue(launcher.isFinishing)
        assertNull(shadowOf(launcher).nextStartedActivity)
    }
}
