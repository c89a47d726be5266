/*
 * Walks a course's question bank: it lists the levels, opens a class with its chapters and mock
 * exam, and opens chapter 801's questions. The first test answers wrong and checks that the
 * explanation opens, then favourites the question. It seeds four more results through
 * ApiManager.service and checks the bank's rate. The second test checks that a multiple-choice
 * question keeps confirm off until enough options are picked, and that the answer is sent in
 * letter order. The class runs with native graphics so that Screens.png can save the answered
 * screen.
 */
package com.lantavel.mfstudy.exercise

import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.ExeriseChildListActivity
import com.lantavel.mfstudy.ui.activity.QuestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A course's question bank lists its classes and their exercises; a chapter's questions are answered and favourited. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuestionBankTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun chapterPractisedWrongAnswerExplainedAndFavourited() {
        val bank = Exercises.openBank(rule)
        val levels = Screens.texts(Exercises.list(bank))
        assertTrue(levels.toString(), levels.containsAll(listOf("初级会计实务", "经济法基础")))

        val classList = Exercises.openClass(bank) as ExeriseChildListActivity
        val rows = Screens.texts(Exercises.list(classList))
        assertTrue(rows.toString(), rows.containsAll(listOf("第一章 会计概述", "第二章 资产", "初级会计实务模拟考试（一）")))

        val question = Exercises.tapInRow(classList, "第一章 会计概述", R.id.lv_continus) as QuestionActivity
        // The chapter row's continue button asks for that chapter's questions by chapter_id.
        assertTrue(Exercises.sent(rule, "v1/learn/exercise").single().query.contains("chapter_id=801"))
        assertEquals("1/3", Exercises.position(question))
        Exercises.choose(question, "预测与决策")
        val saved = Exercises.sent(rule, "v1/learn/saveResult").single().body
        // Unlike homework, saveResult sends its fields in the body, with rule_tag=chapter.
        assertTrue(saved, saved.contains("question_id=6001") && saved.contains("userAnswer=B") && saved.contains("rule_tag=chapter"))
        // a wrong answer opens the explanation and stays on the question
        Screens.waitFor(800)
        // Still at 1/3 after the wait: a wrong answer does not move on as a right one does.
        assertEquals("1/3", Exercises.position(question))
        assertEquals(View.VISIBLE, Exercises.page(question).findViewById<View>(R.id.lv_answer_detail).visibility)
        // With the explanation open, the button offers to close it.
        assertEquals(question.getString(R.string.close_answer_detail), question.findViewById<TextView>(R.id.btn_tv_answer_detail).text.toString())
        Screens.png("answered-question", question)

        question.findViewById<View>(R.id.btn_fav).performClick()
        Screens.idle()
        // The favourite request names the question shown, and the label switches to offer
        // cancelling it.
        assertTrue(Exercises.sent(rule, "v1/learn/saveFavorite").single().query.contains("question_id=6001"))
        assertEquals(question.getString(R.string.favourite_cancel), question.findViewById<TextView>(R.id.tv_favourite).text.toString())

        // three right answers and one more wrong: the bank shows 3 of 5 right
        for ((id, answer) in listOf("6002" to "ABD", "6003" to "B", "6004" to "B", "6005" to "A")) {
            // blockingFirst waits for each reply, so all five results are stored before the bank
            // is opened. With 6001 wrong from above, 3 right of 5 is 60%.
            ApiManager.service.saveExerciseResult("801", id, answer, "", "chapter").blockingFirst()
        }
        // Exercises.bank() opens a new bank screen without logging in again, so it loads the
        // updated rate.
        assertEquals("60%", Exercises.bank().findViewById<TextView>(R.id.tv_rate).text.toString())
    }

    @Test
    fun multipleChoiceNeedsTwoPicksAndIsSentInKeyOrder() {
        val classList = Exercises.openClass(Exercises.openBank(rule))
        val question = Exercises.tapInRow(classList, "第一章 会计概述", R.id.lv_continus) as QuestionActivity
        // A right first answer moves on to question 2, the multiple-choice one.
        Exercises.choose(question, "核算与监督")
        Screens.waitFor(800)
        assertEquals("2/3", Exercises.position(question))

        val confirm = Exercises.page(question).findViewById<View>(R.id.btn_confirm)
        Exercises.choose(question, "会计分期")
        // One pick is not enough; confirm stays disabled until at least two.
        assertFalse(confirm.isEnabled)
        Exercises.choose(question, "会计主体")
        Exercises.choose(question, "持续经营")
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        Screens.idle()
        // Two saves in all: question 6001 and, after confirm, question 6002.
        val saved = Exercises.sent(rule, "v1/learn/saveResult").map { it.body }
        assertEquals(2, saved.size)
        // The three options were tapped in a different order than their letters, yet the answer is
        // sent as ABD.
        assertTrue(saved[1], saved[1].contains("question_id=6002") && saved[1].contains("userAnswer=ABD"))
    }
}
