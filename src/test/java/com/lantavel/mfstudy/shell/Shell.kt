package com.lantavel.mfstudy.shell

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import com.lantavel.mfstudy.Screens
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test steps of this package: the main screen opens more than one thing at once. */
object Shell {
    /** Every activity [from] started that the test has not taken yet (the home tab also opens the gift screen once). */
    fun started(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }.toList()

    /** The showing dialog with [text] (a loading dialog may have opened and closed after it). */
    fun dialogWith(text: String): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && Screens.texts(it.window!!.decorView).contains(text) }
}
