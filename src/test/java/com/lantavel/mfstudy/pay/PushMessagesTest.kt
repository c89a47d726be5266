package com.lantavel.mfstudy.pay

import android.view.View
import android.view.ViewGroup
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.DocSubjectListActivity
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
import org.robolectric.shadows.ShadowDialog

/**
 * Job 48: push messages reach receiver/AlMessageReceiver through the push stand-in once the user
 * has turned push on in the main screen's dialog: a document update shows in the Learn tab's
 * reminders and opens the course's documents; an answer notice marks "my questions" in Mine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class PushMessagesTest {
    @get:Rule
    val rule = ServerRule()

    @After
    fun dropStickyEvents() = org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents()

    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens a main screen tab signed in, and accepts the push dialog the main screen asks with. */
    private fun tabWithPushOn(index: Int): androidx.fragment.app.Fragment {
        Screens.login(rule)
        val (_, tab) = Screens.tab(index)
        // the main screen's push question, under the list's loading dialogs
        val ask = ShadowDialog.getShownDialogs().single { it.isShowing }
        ask.findViewById<View>(R.id.btn_confirm).performClick()
        Screens.idle()
        assertTrue(App.canPushMsgPref)
        return tab
    }

    private fun message(id: String, title: String, json: String): CPushMessage =
        CPushMessage().apply { messageId = id; this.title = title; content = json }

    @Test
    fun aDocumentUpdateShowsInLearnAndOpensTheCoursesDocuments() {
        val learn = tabWithPushOn(1)
        val json = JSONObject().put("event", "app").put("name", "doc.update").put("msgContent", "第一章讲义已更新")
            .put("course_id", "101").put("course_name", "初级会计实务精讲班").put("subject_id", "201").put("subject_name", "第一章 会计概述")
        assertTrue(CloudPushService.deliver(app, message("m1", "资料更新", json.toString())))
        Screens.idle()

        val alarms = learn.requireView().findViewById<View>(R.id.alarmFlipper)
        assertEquals(listOf("资料更新", "第一章讲义已更新"), Screens.texts(alarms))
        shadowOf(learn.requireActivity()).clearNextStartedActivities()
        Screens.rowWithText(alarms as ViewGroup, "资料更新").performClick()
        val docs = Screens.next(learn.requireActivity())
        assertTrue(docs is DocSubjectListActivity)
        assertTrue(rule.server.requests().any { it.path == "v1/doc/201/subject/101" })
    }

    @Test
    fun anAnswerNoticeMarksMyQuestionsInMine() {
        val mine = tabWithPushOn(2)
        val dot = mine.requireView().findViewById<View>(R.id.statusView)
        assertEquals(View.GONE, dot.visibility)
        assertTrue(CloudPushService.deliverNotification(app, "答疑提醒", "老师回复了你的提问", mapOf("name" to "answer.notice", "count" to "2")))
        Screens.idle()
        assertEquals(View.VISIBLE, dot.visibility)
    }
}
