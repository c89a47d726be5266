package com.lantavel.mfstudy.ui.fragment

import com.lantavel.mfstudy.callback.ItemsView
import com.lantavel.mfstudy.presenter.SearchListPresenter
import java.util.ArrayList

abstract class SearchListFragment : SimpleListFragment(),ItemsView.View2 {

    private var pendingSearch: Boolean = false
    private var keyWord: String = ""

    private val mSearchPresenter: SearchListPresenter by lazy { SearchListPresenter() }


    /**
     * Attached before super.initViews() so the presenter has its view by the time base setup runs.
     */
    override fun initViews() {
        mSearchPresenter.attachView(this)
        super.initViews()
    }

    override fun showItems(questions: ArrayList<*>?) {}

    /**
     * A search is marked pending only when the keyword changes, so setting the same keyword again
     * does not rerun it.
     */
    open fun setKeyWord(keyWord: String) {
        if (keyWord != this.keyWord) {
            pendingSearch = true
        }
        this.keyWord = keyWord
    }

    /**
     * Runs at most one search per keyword change. The flag is cleared before searching.
     */
    fun searchIfChanged(type: String) {
        if (pendingSearch) {
            pendingSearch = false
            mSearchPresenter.searchQuestions(keyWord, type)
        }
    }
}
