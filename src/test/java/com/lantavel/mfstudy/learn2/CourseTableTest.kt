/*
 * Tests the timetable screen. The Learn tab opens it showing today's single class, and a day
 * picked in its calendar lists that day's classes. tapDay turns a date into a touch point on the
 * calendar's month grid and sends a down and an up event there. Today's row starts
 * LiveVideoActivity, while a later day's row only shows a toast and starts nothing.
 */
package com.lantavel.mfstudy.learn2

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.CourseTableActivity
import com.lantavel.mfstudy.ui.activity.LiveVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/**
 * The timetable (CourseTableActivity) lists the classes of the day picked in its calendar,
 * today's first; today's class opens the live class, a class of a later day only tips.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class CourseTableTest {
    @get:Rule
    val rule = ServerRule()

    private fun list(table: CourseTableActivity) = table.findViewById<RecyclerView>(R.id.mRecyclerView)

    /** Taps [day] in the month grid, at the cell CustomCalendarView draws it in (42dp cells, equal gaps). */
    private fun tapDay(calendar: View, day: Calendar) {
        // Cell size in pixels, rounded; at density 1 this is 42.
        val cell = (42 * calendar.resources.displayMetrics.density + 0.5f).toInt()
        // Seven cells share the width with eight equal gaps, using integer division: a 360 px view
        // gives (360 - 294) / 8 = 8.
        val gap = (calendar.width - cell * 7) / 8
        val first = (day.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // The grid index counts from the first week's Sunday column. If the 1st is a Tuesday
        // (DAY_OF_WEEK 3), the 15th gets 2 + 14 = 16, which is column 2 of week row 2.
        val index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1
        // Centre of the column: for index 16 with gap 8 and cell 42, this is 8 * 3 + 42 * 2 + 21 =
        // 129.
        val x = gap * (index % 7 + 1) + cell * (index % 7) + cell / 2f
        // One cell height sits above the first week row, so week row 2 centres at 42 * 3 + 21 =
        // 147.
        val y = cell * (index / 7 + 1) + cell / 2f
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        Screens.idle()
    }

    @Test
    fun learnTabOpensTimetableAndTodaysClassOpensTheLiveClass() {
        Screens.login(rule)
        val (main, learn) = Screens.tab(1)
        learn.requireView().findViewById<View>(R.id.lv_course_table).performClick()
        val table = Screens.next(main) as CourseTableActivity
        assertTrue(rule.server.requests().any { it.path == "v1/course/schedule" })
        val texts = Screens.texts(list(table))
        // Both sides are sorted so view order does not matter, and equality means the list holds
        // exactly these texts, that is, one class.
        assertEquals(listOf("00:00-23:59", "初级会计实务精讲班", "1.3 直播答疑：会计要素", "第一章 会计概述", "直播中").sorted(), texts.sorted())

        list(table).getChildAt(0).findViewById<View>(R.id.live_notice).performClick()
        val intent = shadowOf(table).nextStartedActivity
        assertEquals(LiveVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("303" to "101", intent.getStringExtra("chapter_id") to intent.getStringExtra("course_id"))
    }

    @Test
    fun aLaterDayPickedInTheCalendarListsItsClassAndTipsThatItHasNotBegun() {
        Screens.login(rule)
        val table = Robolectric.buildActivity(CourseTableActivity::class.java).setup().get()
        Screens.idle()
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // When tomorrow falls in the next month, including across a year end, the calendar is
        // paged forward first, because tapDay only places days of the shown month.
        if (tomorrow.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            table.findViewById<View>(R.id.btn_right).performClick()
        }
        tapDay(table.findViewById(R.id.calendarView), tomorrow)
        val texts = Screens.texts(list(table))
        assertTrue(texts.toString(), texts.containsAll(listOf("1.3 直播答疑：会计要素", "未开始")))
        assertTrue(texts.toString(), !texts.contains("直播中"))

        list(table).getChildAt(0).findViewById<View>(R.id.live_notice).performClick()
        assertNull(shadowOf(table).nextStartedActivity)
        assertEquals("该直播课程未开始", ShadowToast.getTextOfLatestToast())
    }
}
