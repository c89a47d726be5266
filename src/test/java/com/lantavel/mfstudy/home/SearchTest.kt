/*
 * Covers the search screen: its hot words, the suggestions shown while typing, results per type
 * tab and the search history kept between visits. The search helper runs a full search in a fixed
 * order: set the text, let the main looper settle, press the keyboard's search action, then wait
 * for the background history write. The first test enters from the Home tab. The second builds
 * SearchActivity directly twice, to show history surviving a destroyed screen and being cleared.
 */
package com.lantavel.mfstudy.home

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Home -> search: hot words, suggestions, results by tab, and the kept history. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class SearchTest {
    @get:Rule
    val rule = ServerRule()

    /** Types [word] and presses the keyboard's search key. */
    private fun search(screen: SearchActivity, word: String) {
        val input = screen.findViewById<EditText>(R.id.et_keyword)
        input.setText(word)
        // Lets the work that follows a text change run before the search key is pressed.
        Screens.idle()
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Screens.waitFor(300) // the history is updated on a background thread
    }

    @Test
    fun searchFromHomeShowsSuggestionsAndResultsByTab() {
        val (main, home) = Screens.tab(0)
        shadowOf(main).clearNextStartedActivities()
        val screen = Mine.open(main, home, R.id.lv_search) as SearchActivity
        val panel = screen.findViewById<View>(R.id.lv_search)
        assertTrue(Screens.texts(panel).containsAll(listOf("热门搜索", "会计分录", "经济法", "真题")))
        // A lone space counts as empty input: it gets a toast and no searchKeyword request.
        search(screen, " ")
        assertEquals("输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertTrue(rule.server.requests().none { it.path == "v1/searchKeyword" })

        // Typing without pressing search asks ask/relatedQuery with the current text.
        screen.findViewById<EditText>(R.id.et_keyword).setText("会计")
        Screens.idle()
        assertEquals("keyword=会计", Home.lastQuery(rule, "ask/relatedQuery"))
        val suggestions = Screens.texts(screen.findViewById(R.id.keyWordList))
        assertTrue(suggestions.toString(), suggestions.containsAll(listOf("会计", "会计分录", "初级会计实务精讲班")))

        search(screen, "会计")
        // The first search uses type 1. The result list here holds only courses matching the word.
        assertEquals("keyword=会计&type=1", Home.lastQuery(rule, "v1/searchKeyword"))
        val results = screen.findViewById<View>(R.id.fl_container)
        assertTrue(Screens.texts(results).toString(), Screens.texts(results).containsAll(listOf("初级会计实务精讲班", "中级会计实务全程班")))
        assertFalse(Screens.texts(results).contains("经济法基础冲刺班"))

        // The file tab repeats the same keyword with type 2.
        screen.findViewById<View>(R.id.rb_file).performClick()
        Screens.idle()
        assertEquals("keyword=会计&type=2", Home.lastQuery(rule, "v1/searchKeyword"))
        // Screens.until is used because the file results can bind after the request. The current
        // texts are the message on failure.
        assertTrue(Screens.texts(results).toString(), Screens.until { Screens.texts(results).containsAll(listOf("2023年初级会计实务真题", "会计科目速记表")) })
        assertFalse(Screens.texts(results).contains("初级会计实务精讲班"))
    }

    @Test
    fun searchesAreKeptForTheNextVisitUntilCleared() {
        // A bare SearchActivity with no intent, so the history is the only state carried into the
        // second visit.
        val first = Robolectric.buildActivity(SearchActivity::class.java).setup()
        Screens.idle()
        search(first.get(), "经济法")
        search(first.get(), "真题")
        // Destroying the first screen comes before reading the preference, so the check runs after
        // that screen is gone.
        first.pause().stop().destroy()
        // The history is stored under search_tag_list with the newest search first: "真题" was
        // searched after "经济法".
        assertEquals(listOf("真题", "经济法"), PreferenceDelegate.get<ArrayList<String>?>("search_tag_list", null))

        val second = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        Screens.idle()
        // A fresh screen shows the recent-search panel because the stored list is not empty.
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.lvNearSearch).visibility)
        assertTrue(Screens.texts(second.findViewById(R.id.fvTagList)).containsAll(listOf("真题", "经济法")))

        second.findViewById<View>(R.id.ic_clear).performClick()
        Screens.idle()
        // Clearing hides the panel on the same screen without a restart.
        assertEquals(View.GONE, second.findViewById<View>(R.id.lvNearSearch).visibility)
    }
}
