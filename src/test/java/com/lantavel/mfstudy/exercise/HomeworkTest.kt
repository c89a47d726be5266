/*
 * Opens homework from the Learn tab, checks that the list shows both days with their works and
 * counts, and answers the first question of the work of 2024-05-20. The answer is checked in the
 * saveWorkResult request, whose fields travel in the query string. The test then checks that the
 * question screen moves on to the second of three questions.
 */
package com.lantavel.mfstudy.exercise

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.HomeworkActivity
import com.lantavel.mfstudy.ui.activity.QuestionActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Learn tab's homework lists the works by day; a work's questions are answered and the answers reach the server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class HomeworkTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun homeworkListedAnsweredAndSaved() {
        Screens.login(rule)
        // Tab index 1 is the Learn tab; the Mine tab used elsewhere is index 2.
        val (main, learn) = Screens.tab(1)
        learn.requireView().findViewById<android.view.View>(R.id.lv_homework).performClick()
        Screens.idle()
        val homework = Screens.next(main) as HomeworkActivity
        val list = homework.findViewById<RecyclerView>(R.id.mRecyclerView)
        val texts = Screens.texts(list)
        // "/3" is the count half of a row's progress text, which is matched on its own.
        assertTrue(texts.toString(), texts.containsAll(listOf("2024-05-21", "2024-05-20", "1.1 会计的概念与目标", "1.1 法律关系", "/3")))

        // Picks the row by its date, so the order of the days in the list does not matter.
        Screens.rowWithText(list, "2024-05-20").findViewById<android.view.View>(R.id.btn_homework).performClick()
        Screens.idle()
        val question = Screens.next(homework) as QuestionActivity
        assertEquals("下列各项中，属于会计基本职能的是（ ）。", Exercises.stem(question))
        assertEquals("1/3", Exercises.position(question))

        Exercises.choose(question, "核算与监督")
        val saved = Exercises.sent(rule, "v1/work/saveWorkResult").single()
        // work_id, question_id and the letter A of the chosen option all travel in the query
        // string, not the body.
        assertTrue(saved.query, saved.query.contains("work_id=961") && saved.query.contains("question_id=6001") && saved.query.contains("userAnswer=A"))
        // The move to the next question comes after a delay, so the test waits 800 ms before
        // checking "2/3".
        Screens.waitFor(800)
        assertEquals("2/3", Exercises.position(question))
    }
}
