package com.lantavel.mfstudy.exercise

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.ui.activity.ExeriseListActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import stubserver.Recorded

/** Test steps shared by the exercise tests: the question screen's page and its answers. */
object Exercises {
    /** The question page the question screen shows. */
    fun page(question: Activity): View = question.findViewById<ViewFlipper>(R.id.viewFlipper).currentView

    /** The stem of the question shown. */
    fun stem(question: Activity) = page(question).findViewById<TextView>(R.id.tv_stem).text.toString().trim()

    /** "index/count" as the question screen's header shows it. */
    fun position(question: Activity) =
        question.findViewById<TextView>(R.id.tv_index).text.toString() + question.findViewById<TextView>(R.id.tv_count).text

    /** Taps the option showing [text] on the page shown. */
    fun choose(question: Activity, text: String) {
        (Screens.viewWithText(page(question), text) ?: error("no \"$text\" in ${Screens.texts(page(question))}"))
            .let { it.parent as View }.performClick()
        // Lets the answer's effects show before the next check.
        Screens.idle()
    }

    /** The requests that reached [path]. */
    fun sent(rule: ServerRule, path: String): List<Recorded> = rule.server.requests().filter { it.path == path }

    /** Logs in 1001 and opens course 101's question bank. */
    fun openBank(rule: ServerRule): Activity {
        // The bank needs a logged-in user.
        Screens.login(rule)
        return bank()
    }

    /** Opens course 101's question bank as the course home's question entry does (chapter 201). */
    fun bank(): Activity {
        // The extras the course home's question entry sends: course 101, chapter 201, course type
        // "2".
        val intent = Intent(RuntimeEnvironment.getApplication(), ExeriseListActivity::class.java)
            .putExtra("course_id", "101").putExtra("chapter_id", "201").putExtra("course_type", "2")
        val bank = Robolectric.buildActivity(ExeriseListActivity::class.java, intent).setup().get()
        // Lets the bank load and bind its classes.
        Screens.idle()
        return bank
    }

    /** Taps the class [level] of the question bank [bank]; returns its list of exercises. */
    fun openClass(bank: Activity, level: String = "初级会计实务"): Activity {
        Screens.rowWithText(list(bank), level).performClick()
        Screens.idle()
        // The class row starts its exercise list.
        return Screens.next(bank)
    }

    /**
     * The question bank and the exercise lists share this list id.
     */
    fun list(screen: Activity): RecyclerView = screen.findViewById(R.id.mRecyclerView)

    /** Taps the view [id] in the row of [screen]'s list showing [text] and starts what it started. */
    fun tapInRow(screen: Activity, text: String, id: Int): Activity {
        // The view is found inside the row, so ids repeated in other rows don't match.
        Screens.rowWithText(list(screen), text).findViewById<View>(id).performClick()
        Screens.idle()
        // Returns the screen the tap started.
        return Screens.next(screen)
    }
}
