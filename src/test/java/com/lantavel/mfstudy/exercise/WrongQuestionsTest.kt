/*
 * Checks two lists reached from the Mine tab, both of which fetch v1/course/record with a type.
 * For "wrong", the test first saves a wrong answer through ApiManager.service, finds it listed
 * under its chapter, opens it in QuestionActivity, and deletes it. The deletion is checked three
 * ways: the request sent, the emptied page flipper, and a fresh getWrongQuestions call. For
 * "comments", tapping a chapter row starts MFDWebViewActivity on that subject's comment page.
 */
package com.lantavel.mfstudy.exercise

import android.view.ViewGroup
import android.widget.ViewFlipper
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.activity.MulStatusRecyclerViewActivity
import com.lantavel.mfstudy.ui.activity.QuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A question answered wrong is listed under Mine's wrong questions, shown, and deleted; my Q&A opens a subject's comment page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class WrongQuestionsTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun wrongAnswerListedShownAndDeleted() {
        Screens.login(rule)
        // Saves a wrong answer to question 6004 of chapter 802 before the Mine tab opens, so the
        // list has a row for it.
        ApiManager.service.saveExerciseResult("802", "6004", "A", "B", "chapter").blockingFirst()
        val (main, mine) = Screens.tab(2)
        val records = Mine.open(main, mine, R.id.itv_wrong) as MulStatusRecyclerViewActivity
        shadowOf(main).clearNextStartedActivities() // what the Home tab opened meanwhile
        // removePrefix leaves the query unchanged if it does not start with "type=", so this also
        // checks that type is the only field.
        assertEquals("wrong", Exercises.sent(rule, "v1/course/record").single().query.removePrefix("type="))
        val rows = Screens.texts(Exercises.list(records))
        // "1" is the count of wrong questions in the chapter's row.
        assertTrue(rows.toString(), rows.containsAll(listOf("初级会计实务", "第二章 资产", "1")))

        (Screens.viewWithText(Exercises.list(records), "第二章 资产")!!.parent as android.view.View).performClick()
        Screens.idle()
        val wrong = Screens.next(records) as QuestionActivity
        // The chapter row opens the wrong questions of subject 802, the id the answer was saved
        // under.
        assertTrue(Exercises.sent(rule, "v1/learn/wrongQuestions").single().query.contains("subject_id=802"))
        assertEquals("企业现金清查中发现现金短缺，无法查明原因的，应计入（ ）。", Exercises.stem(wrong))

        // Tapping lv_right on the wrong-question page sends the deletion, as the next assert
        // shows.
        wrong.findViewById<ViewGroup>(R.id.lv_right).performClick()
        Screens.idle()
        assertTrue(Exercises.sent(rule, "v1/learn/deleteWrongQuestion").single().query.contains("question_id=6004"))
        // The only question is gone, so the flipper has no pages left.
        assertEquals(0, wrong.findViewById<ViewFlipper>(R.id.viewFlipper).childCount)
        // The server agrees: a fresh fetch returns an empty list, and the `!!` fail the test if
        // data or the list is null.
        assertTrue(ApiManager.service.getWrongQuestions("802").blockingFirst().data!!.questionList!!.isEmpty())
    }

    @Test
    fun myQuestionsOpenTheSubjectsCommentPage() {
        Screens.login(rule)
        val (main, mine) = Screens.tab(2)
        val records = Mine.open(main, mine, R.id.itv_question) as MulStatusRecyclerViewActivity
        shadowOf(main).clearNextStartedActivities() // what the Home tab opened meanwhile
        // The same record request, here with type=comments.
        assertEquals("comments", Exercises.sent(rule, "v1/course/record").single().query.removePrefix("type="))
        (Screens.viewWithText(Exercises.list(records), "第一章 会计概述")!!.parent as android.view.View).performClick()
        // The web page is started straight from the tap, so no idle is needed before reading the
        // started intent.
        val intent = shadowOf(records).nextStartedActivity
        assertEquals(MFDWebViewActivity::class.java.name, intent.component!!.className)
        // The URL carries the row's course 103 and subject 801.
        assertTrue(intent.getStringExtra("webURL")!!, intent.getStringExtra("webURL")!!.endsWith("comment/list?courseID=103&subjectID=801"))
    }
}
