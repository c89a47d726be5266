/*
 * Takes course 101's mock exam from the class list, answers one question, and hands it in through
 * the dialog that the answer-sheet button opens. The handed-in answers are a URL-encoded JSON map
 * of question id to letter in the request body. The report then shows the server's score and wrong
 * count and opens the answers for review. The second test makes the hand-in fail with HTTP 500 and
 * checks that the exam screen stays open with a toast.
 */
package com.lantavel.mfstudy.exercise

import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.ExeriseReportDetailActivity
import com.lantavel.mfstudy.ui.activity.QuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config

/** A mock exam is answered and handed in; the report shows the score the server computed and opens the answers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class MockExamTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun examHandedInReportShowsScoreAndAnswers() {
        // openBank logs in and opens the bank, and openClass taps the default class "初级会计实务".
        val classList = Exercises.openClass(Exercises.openBank(rule))
        val exam = Exercises.tapInRow(classList, "初级会计实务模拟考试（一）", R.id.btn_exam) as QuestionActivity
        // single() also makes sure that opening the exam fetched its questions just once.
        assertTrue(Exercises.sent(rule, "v1/learn/exercise").single().query.contains("test_id=951"))
        assertEquals("1/6", Exercises.position(exam))

        Exercises.choose(exam, "核算与监督")
        // The exam moves on after a delay, so the test waits before checking "2/6".
        Screens.waitFor(800)
        assertEquals("2/6", Exercises.position(exam))
        exam.findViewById<View>(R.id.btn_answer_detail).performClick()
        Screens.idle()
        Screens.tapText(Screens.dialog()!!.window!!.decorView, "交卷")
        val handedIn = Exercises.sent(rule, "v1/learn/testpaperSaveResult").single().body
        // The body is URL-encoded, so it is decoded before looking for the pair "6001":"A".
        assertTrue(handedIn, java.net.URLDecoder.decode(handedIn, "UTF-8").contains("\"6001\":\"A\""))

        val report = Screens.next(exam) as ExeriseReportDetailActivity
        val list = Exercises.list(report)
        assertEquals("2", list.findViewById<TextView>(R.id.tv_sorce).text.toString())
        // Only one of the six questions was answered, so 5 of 6 count as wrong.
        assertEquals("5/6", list.findViewById<TextView>(R.id.tv_wrong_num).text.toString())

        report.findViewById<View>(R.id.tv_continus).performClick()
        Screens.idle()
        val answers = Screens.next(report) as QuestionActivity
        // The screen opened from the report reuses QuestionActivity; only its title marks it as
        // the answer review.
        assertEquals(answers.getString(R.string.check_answer_detail), answers.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("1/6", Exercises.position(answers))
        assertEquals(View.VISIBLE, Exercises.page(answers).findViewById<View>(R.id.lv_answer_detail).visibility)
    }

    @Test
    fun failedHandInIsShownAndExamStaysOpen() {
        val classList = Exercises.openClass(Exercises.openBank(rule))
        val exam = Exercises.tapInRow(classList, "初级会计实务模拟考试（一）", R.id.btn_exam) as QuestionActivity
        // Only this hand-in fails; the exam questions were already loaded.
        rule.server.failNext("v1/learn/testpaperSaveResult", 500, null)
        exam.findViewById<View>(R.id.btn_answer_detail).performClick()
        Screens.idle()
        Screens.tapText(Screens.dialog()!!.window!!.decorView, "交卷")
        assertEquals("未知错误~", ShadowToast.getTextOfLatestToast())
        // No report was started and the exam did not finish, so the user can hand in again.
        assertNull(shadowOf(exam).nextStartedActivity)
        assertFalse(exam.isFinishing)
    }
}
