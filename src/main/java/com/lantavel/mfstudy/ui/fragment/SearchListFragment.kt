/*
 * Sends a search request at most once per keyword change. setKeyword raises pendingSearch only
 * when the keyword differs, and search(type) clears it before calling searchQuestions. Repeating
 * search with the same keyword does nothing.
 */
package com.lantavel.mfstudy.ui.fragment

import com.lantavel.mfstudy.callback.ItemsView
import com.lantavel.mfstudy.presenter.SearchPresenter
import java.util.ArrayList

abstract class SearchListFragment : SimpleListFragment(),ItemsView.View2 {

    /**
     * Starts false, so search does nothing until setKeyword supplies a new non-empty keyword.
     */
    private var pendingSearch: Boolean = false
    private var keyWord: String = ""

    private val mSearchPresenter: SearchPresenter by lazy { SearchPresenter() }


    override fun initViews() {
        mSearchPresenter.setView(this)
        super.initViews()
    }

    override fun showItems(questions: ArrayList<*>?) {}

    open fun setKeyword(keyWord: String) {
        if (keyWord != this.keyWord) {
            pendingSearch = true
        }
        this.keyWord = keyWord
    }

    fun search(type: String) {
        if (pendingSearch) {
            pendingSearch = false
            mSearchPresenter.searchQuestions(keyWord, type)
        }
    }
}
