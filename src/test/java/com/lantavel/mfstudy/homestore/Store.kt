package com.lantavel.mfstudy.homestore

import android.view.ViewGroup
import com.lantavel.mfstudy.Screens

/** Test steps shared by this package. */
object Store {
    /** Taps the row of [list] that shows [text] (list rows take the tap on the whole row). */
    fun tapRow(list: ViewGroup, text: String) {
        Screens.rowWithText(list, text).performClick()
        // Lets the click's posted work run before the caller asserts.
        Screens.idle()
    }
}
