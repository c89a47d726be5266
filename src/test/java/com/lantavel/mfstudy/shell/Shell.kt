package com.lantavel.mfstudy.shell

import android.app.Activity
import android.content.Intent
import org.robolectric.Shadows.shadowOf

/** Test steps of this package: the main screen starts more than one thing at once. */
object Shell {
    /** Every activity [from] started that the test has not taken yet (the home tab also opens the gift screen once). */
    fun started(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }.toList()
}
