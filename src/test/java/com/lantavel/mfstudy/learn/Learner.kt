package com.lantavel.mfstudy.learn

import android.view.ViewGroup
import com.lantavel.mfstudy.Screens

/** Test steps shared by the Learn tab tests. */
object Learner {
    /** The child of [list] (a list's row) that shows [text]. */
    fun rowWithText(list: ViewGroup, text: String): ViewGroup =
        (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.viewWithText(it, text) != null } as ViewGroup
}
