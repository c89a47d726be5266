/*
 * Starts MainActivity against the stub server and clicks each tab in turn. After each click it
 * checks that exactly one fragment is visible and that it is the one expected at that position.
 */
package com.lantavel.mfstudy

import android.view.ViewGroup
import com.lantavel.mfstudy.ui.activity.MainActivity
import com.lantavel.mfstudy.ui.fragment.FengChaoFragment
import com.lantavel.mfstudy.ui.fragment.LearnFragment
import com.lantavel.mfstudy.ui.fragment.MineFragment
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The main tabs switch between the Home, Learn and Mine fragments. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    @get:Rule
    val server = ServerRule()

    @Test
    fun eachTabShowsItsFragment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        // The tab views sit in the first child of tab_layout, so indexes 0 to 2 address Home,
        // Learn and Mine in the order of expected.
        val tabs = (main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup)
        val expected = listOf(FengChaoFragment::class.java, LearnFragment::class.java, MineFragment::class.java)
        for ((index, type) in expected.withIndex()) {
            tabs.getChildAt(index).performClick()
            Screens.idle()
            // single throws when no fragment, or more than one, is visible.
            val shown = main.supportFragmentManager.fragments.single { it.isVisible }
            assertTrue(type.isInstance(shown))
        }
    }
}
