package com.lantavel.mfstudy

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.lantavel.mfstudy.ui.activity.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): starts the server stand-in and the
 * launcher under Robolectric, accepts the privacy terms, lets the launcher's timer run, skips the
 * guide, and prints each screen reached with its texts and a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        // Same port as ServerRule, which this test does not use, so Rx timers keep their own
        // threads and the waits below run in real time.
        val server = StubServer.start(8765)
        try {
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            Screens.idle()
            val privacy = Screens.dialog()
            show("1-launcher", launcher, privacy)
            // Fails here if the launcher showed no privacy dialog.
            privacy!!.findViewById<View>(R.id.btn_confirm).performClick()
            // 3.5 s for the launcher's timer to start the next screen.
            Screens.waitFor(3500)
            val guide = Screens.next(launcher)
            show("2-guide", guide, null)
            guide.findViewById<View>(R.id.tv_jump).performClick()
            val main = Screens.next(guide)
            Screens.waitFor(1000)
            show("3-main", main, Screens.dialog())
        } finally {
            // Stops the server even when a step fails, so the port is free for the next run.
            server.stop()
        }
    }

    private fun show(name: String, activity: Activity, dialog: Dialog?) {
        val texts = Screens.texts(activity.window.decorView) + (dialog?.window?.decorView?.let { Screens.texts(it) } ?: emptyList())
        // The target directory must already exist for the picture to be written.
        val png = Screens.png(name, activity, dialog)
        println("== ${activity.javaClass.simpleName}${if (dialog != null) " with a dialog" else ""}: ${texts.joinToString(" | ")}")
        println("   picture: ${png.path}")
    }
}
