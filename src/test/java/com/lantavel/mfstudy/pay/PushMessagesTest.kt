/*
 * Checks what each kind of push message does in the main screen once the user has accepted push in
 * the dialog that the main screen shows. tabWithPushOn() logs in, opens a tab, confirms that
 * dialog and asserts App.canPushMsgPref, so every test starts with push allowed. Messages go in
 * through CloudPushService.deliver, deliverNotification or tapNotification. Their name field
 * selects the case: doc.update, work.update, answer.notice or class.begin. Each test checks the
 * views of the tab it holds. Sticky EventBus events are removed after each test so that one test's
 * event cannot reach the next.
 */
package com.lantavel.mfstudy.pay

import android.view.View
import android.view.ViewGroup
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.flyco.tablayout.CommonTabLayout
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.DocSubjectListActivity
import com.lantavel.mfstudy.ui.activity.HomeworkActivity
import com.lantavel.mfstudy.ui.activity.MainActivity
import com.lantavel.mfstudy.ui.fragment.LearnFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages reach receiver/AlMessageReceiver through the push stand-in once the user
 * has turned push on in the main screen's dialog: a document update shows in the Learn tab's
 * reminders and opens the course's documents; a homework update marks the homework entry; an
 * answer notice marks "my questions" in Mine; a tapped class-begin notification takes the main
 * screen, already in front, to the Learn tab.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class PushMessagesTest {
    @get:Rule
    val rule = ServerRule()

    @After
    fun dropStickyEvents() = org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents()

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens a main screen tab signed in, and accepts the push dialog the main screen asks with. */
    private fun tabWithPushOn(index: Int): androidx.fragment.app.Fragment {
        Screens.login(rule)
        // Index 1 is the Learn tab and index 2 is Mine, as the tests below use them.
        val (_, tab) = Screens.tab(index)
        // the main screen's push question, under the list's loading dialogs
        val ask = Screens.dialogWith("开启消息通知")
        // Confirming turns push on; the preference is asserted at once so a later failure cannot
        // be blamed on push being off.
        ask.findViewById<View>(R.id.btn_confirm).performClick()
        Screens.idle()
        assertTrue(App.canPushMsgPref)
        return tab
    }

    /**
     * The message content is the JSON string; the title is what the Learn reminders show first.
     */
    private fun message(id: String, title: String, json: String): CPushMessage =
        CPushMessage().apply { messageId = id; this.title = title; content = json }

    @Test
    fun aDocumentUpdateShowsInLearnAndOpensTheCoursesDocuments() {
        val learn = tabWithPushOn(1)
        // A doc.update carries the course and the subject. Tapping its reminder opens the
        // documents for subject 201 of course 101, which asks v1/doc/201/subject/101.
        val json = JSONObject().put("event", "app").put("name", "doc.update").put("msgContent", "第一章讲义已更新")
            .put("course_id", "101").put("course_name", "初级会计实务精讲班").put("subject_id", "201").put("subject_name", "第一章 会计概述")
        // deliver() returns true when the message was accepted.
        assertTrue(CloudPushService.deliver(app, message("m1", "资料更新", json.toString())))
        Screens.idle()

        val alarms = learn.requireView().findViewById<View>(R.id.alarmFlipper)
        // The reminder shows the message title, then msgContent.
        assertEquals(listOf("资料更新", "第一章讲义已更新"), Screens.texts(alarms))
        // Clears the activities started earlier, so next() returns the one that the reminder tap
        // starts.
        shadowOf(learn.requireActivity()).clearNextStartedActivities()
        Screens.rowWithText(alarms as ViewGroup, "资料更新").performClick()
        val docs = Screens.next(learn.requireActivity())
        assertTrue(docs is DocSubjectListActivity)
        assertTrue(rule.server.requests().any { it.path == "v1/doc/201/subject/101" })
    }

    @Test
    fun aHomeworkUpdateMarksHomeworkUntilItIsOpened() {
        val learn = tabWithPushOn(1)
        val mark = learn.requireView().findViewById<View>(R.id.statusView)
        // Opening homework first leaves the mark hidden, so a VISIBLE mark afterwards can only
        // come from the push.
        learn.requireView().findViewById<View>(R.id.lv_homework).performClick()
        assertTrue(Screens.next(learn.requireActivity()) is HomeworkActivity)
        assertEquals(View.GONE, mark.visibility)

        // A work.update needs no fields beyond event and name.
        val json = JSONObject().put("event", "app").put("name", "work.update")
        assertTrue(CloudPushService.deliver(app, message("m2", "作业更新", json.toString())))
        Screens.idle()
        assertEquals(View.VISIBLE, mark.visibility)
    }

    @Test
    fun anAnswerNoticeMarksMyQuestionsInMine() {
        val mine = tabWithPushOn(2)
        val dot = mine.requireView().findViewById<View>(R.id.statusView)
        assertEquals(View.GONE, dot.visibility)
        // This notice arrives as a notification with an extras map rather than as a message.
        assertTrue(CloudPushService.deliverNotification(app, "答疑提醒", "老师回复了你的提问", mapOf("name" to "answer.notice", "count" to "2")))
        Screens.idle()
        assertEquals(View.VISIBLE, dot.visibility)
    }

    @Test
    fun aTappedClassBeginNotificationTurnsTheMainScreenToLearn() {
        val mine = tabWithPushOn(2)
        val main = mine.requireActivity()
        // A local function, so each call counts the live notice requests made so far.
        fun notices() = rule.server.requests().count { it.path == "v1/live/notice" }
        val before = notices()
        assertTrue(CloudPushService.tapNotification(app, "上课提醒", "直播课马上开始", mapOf("event" to "app", "name" to "class.begin")))
        Screens.idle()

        // Drains the started activities; none of them may be a new MainActivity, because the
        // screen already in front handles the tap.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == MainActivity::class.java.name }) // no second main screen
        // Tab 1 is Learn.
        assertEquals(1, main.findViewById<CommonTabLayout>(R.id.tab_layout).currentTab)
        val learn = main.supportFragmentManager.fragments.single { it.isVisible }
        assertTrue(learn is LearnFragment)
        // More live notice requests than before shows that Learn reloaded its data after the tap.
        assertTrue(notices() > before)
        assertTrue(Screens.texts(learn.requireView()).contains("初级会计实务精讲班"))
    }
}
