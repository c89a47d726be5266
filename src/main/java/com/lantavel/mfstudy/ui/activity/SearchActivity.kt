/*
 * Runs the search screen: a keyword box over a slide-in panel of history tags, hot keywords and
 * live suggestions, with three tab fragments (course, file, comment) below for results. Typing
 * asks SearchPresenter2 for suggestions, which return through showHighlightedSuggestions.
 * Submitting from the keyboard, a tag, a hot keyword or a suggestion all go through search. search
 * hides the panel, gives the keyword to every created fragment, queries only the current tab, and
 * reorders the history list on a background thread. Tab fragments are created on first selection,
 * then hidden and shown, and onDestroy writes the history to preferences.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.SearchView
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.library_common.util.ThreadUtils
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean
import com.lantavel.mfstudy.model.bean.SearchResultBean
import com.lantavel.mfstudy.presenter.SearchPresenter2
import com.lantavel.mfstudy.ui.adapter.HotSearchAdapter
import com.lantavel.mfstudy.ui.adapter.SimpleAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.adapter.TagAdapter
import com.lantavel.mfstudy.ui.fragment.CommentFragment
import com.lantavel.mfstudy.ui.fragment.CourseFragment
import com.lantavel.mfstudy.ui.fragment.FreeFileFragment

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity(), SearchView.View2 {

    /** 缓存 上次输入的关键字列表 key: search_tag_list */
    private var searchHistory: ArrayList<String>? = null
    // Built on the first showHistory call and kept afterwards; later calls only swap its tags.
    private var tagAdapter: TagAdapter? = null
    // True while the panel is shown, so tapping the keyword box does not replay the slide-in
    // animation.
    private var searchVisible: Boolean = false

    private val hotSearchAdapter by lazy {
        HotSearchAdapter(this, arrayListOf(), R.layout.item_hot_search)
    }

    private val relateKeywordAdapter by lazy {
        SimpleAdapter(this, arrayListOf(), R.layout.item_relate_keyword)
    }

    private val presenter by lazy {
        SearchPresenter2()
    }

    private var courseFragment: CourseFragment? = null
    private var freeFileFragment: FreeFileFragment? = null
    private var commentFragment: CommentFragment? = null

    // Tab index used by search and showTabFragment: 0 is course, 1 is file, 2 is comment.
    private var currentTab = 0

    // Gate for showHistory. It starts true so the first history list is drawn, is cleared after
    // each redraw, and is set again only when search or clearHistory changes the list.
    private var shouldRefreshTags = true
    // Last submitted keyword, empty until the first search; handleBack reads it to decide whether
    // to finish.
    private var keyword: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Restores the tab index written by onSaveInstanceState under the same key.
        savedInstanceState?.let {
            currentTab = it.getInt("searchCurrTabIndex")
        }
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the tab only once the tab group view exists.
        if (rg_tab != null) {
            outState.putInt("searchCurrTabIndex", currentTab)
        }
    }

    override fun bindViews() {
    }

    override fun initViews() {
        presenter.setView(this)
        initRecyclerViews()
        bindListeners()

        // performClick runs the click listener while searchVisible is false, so the panel slides
        // in as the screen opens.
        et_keyword.requestFocus()
        et_keyword.performClick()
    }

    private fun initRecyclerViews() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.isNestedScrollingEnabled = false
        hotSearchAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Only hot-keyword beans with a non-null keyword start a search. search runs
                // before setText, so the panel is already hiding when the text watcher fires.
                if (item is HotSearchKeywoedBean.DataBean) {
                    item.keyword?.let {
                        search(it)
                        et_keyword.setText(it)
                    }
                }
            }
        })
        mRecyclerView.adapter = hotSearchAdapter

        keyWordList.layoutManager = LinearLayoutManager(this)
        relateKeywordAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Suggestions are SpannableStrings, so toString drops the highlighting and
                // searches the plain text.
                search(item.toString())
                et_keyword.setText(item.toString())
            }
        })
        keyWordList.adapter = relateKeywordAdapter
    }

    private fun bindListeners() {
        tv_cancel.setOnClickListener {
            handleBack()
        }
        ic_clear.setOnClickListener {
            clearHistory()
        }
        iv_clear.setOnClickListener {
            clearInput()
        }

        et_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Input that is empty or only whitespace shows the history tags again. Any other
                // input switches to the suggestion list and queries with the trimmed text.
                if (!s.isNullOrEmpty() && !TextUtils.isEmpty(s.trim())) {
                    lvTag.visibility = View.GONE
                    keyWordList.visibility = View.VISIBLE
                    presenter.searchSuggestions(s.toString().trim())
                } else {
                    lvTag.visibility = View.VISIBLE
                    keyWordList.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        et_keyword.setOnClickListener {
            if (!searchVisible) {
                showSearchPanel()
            }
        }

        et_keyword.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only text that is not blank is searched, but untrimmed; blank input shows a
                // toast instead.
                if (et_keyword.text.isNotEmpty() && !TextUtils.isEmpty(et_keyword.text.toString().trim()))
                    search(et_keyword.text.toString())
                else
                    showToast("输入搜索内容")
            }
            // Returns true for every editor action, so the keyboard's default action never runs.
            true
        }

        rg_tab.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_course -> showTabFragment(0)
                R.id.rb_file -> showTabFragment(1)
                R.id.rb_comment -> showTabFragment(2)
            }
        }
    }

    private fun showTabFragment(index: Int) {
        // Every tab switch hides all created fragments first, then shows or creates one, so at
        // most one is visible per transaction.
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        when (index) {
            0 -> {
                val fragment = courseFragment
                // First visit: creates the fragment, gives it the current keyword and adds it
                // under a tag. Later visits: shows it and reruns its search with the tab's search
                // type.
                if (fragment == null) {
                    courseFragment = CourseFragment.newInstance("课程")
                    courseFragment?.setKeyword(keyword)
                    courseFragment?.let {
                        transaction.add(R.id.fl_container, it, "course")
                    }
                } else {
                    transaction.show(fragment)
                    fragment.search(SearchResultBean.SearchType.course)
                }
            }
            1 -> {
                val fragment = freeFileFragment
                if (fragment == null) {
                    freeFileFragment = FreeFileFragment.newInstance("资料")
                    freeFileFragment?.setKeyword(keyword)
                    freeFileFragment?.let {
                        transaction.add(R.id.fl_container, it, "freeFile")
                    }
                } else {
                    transaction.show(fragment)
                    fragment.search(SearchResultBean.SearchType.downloadFile)
                }
            }
            2 -> {
                val fragment = commentFragment
                if (fragment == null) {
                    commentFragment = CommentFragment.newInstance("答疑")
                    commentFragment?.setKeyword(keyword)
                    commentFragment?.let {
                        transaction.add(R.id.fl_container, it, "comment")
                    }
                } else {
                    transaction.show(fragment)
                    fragment.search(SearchResultBean.SearchType.commentAnswer)
                }
            }
        }
        // Set before commit so a search submitted right after a tab switch queries the new tab.
        currentTab = index
        // Allowing state loss lets a tab switch go through even after the state has been saved.
        transaction.commitAllowingStateLoss()
    }

    private fun hideAllFragments(transaction: FragmentTransaction) {
        courseFragment?.let {
            transaction.hide(it)
        }
        freeFileFragment?.let {
            transaction.hide(it)
        }
        commentFragment?.let {
            transaction.hide(it)
        }
    }

    private fun showSearchPanel() {
        searchVisible = true
        // fillAfter is false, so the panel does not hold the animation's end frame. Visibility is
        // set directly instead.
        val animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_200)
        animation.fillAfter = false
        animation.setAnimationListener(SearchAnimationListener())

        lv_search.visibility = View.VISIBLE
        // Redraws the history tags, but showHistory ignores the list unless shouldRefreshTags is
        // set.
        searchHistory?.let {
            showHistory(it)
        }
        // Clears any animation already on the panel before starting this one.
        lv_search.clearAnimation()
        lv_search.startAnimation(animation)
    }

    private fun hideSearchPanel() {
        searchVisible = false
        et_keyword?.let {
            hideSoftInput(et_keyword, this)
        }

        val animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out_200)
        animation.fillAfter = false
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The panel is set to GONE only when the slide-out ends, so the animation stays
                // visible.
                lv_search.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        lv_search.clearAnimation()
        lv_search.startAnimation(animation)
    }

    override fun loadData() {
        // Checking rb_course can also fire the tab listener. The direct showTabFragment(0) then
        // finds courseFragment already made and takes the show-and-search path.
        rg_tab.check(R.id.rb_course)
        showTabFragment(0)//默认显示课程
        presenter.isViewAttached()
        presenter.loadHotSearch()
    }

    override fun showHistory(list: ArrayList<String>?) {
        // When the flag is false the call is a no-op, so a repeated call with an unchanged list
        // draws nothing.
        if (shouldRefreshTags) {
            searchHistory = list
            if (tagAdapter == null) {
                tagAdapter = TagAdapter(this, R.layout.item_search_tag)
                tagAdapter?.setListener(object : OnItemClickListener {
                    override fun onItemClick(item: Any?, position: Int) {
                        //点击后立即加入到搜索历史
                        if (item is String) {
                            search(item)
                            et_keyword.setText(item)
                        }
                    }
                })
                fvTagList.adapter = tagAdapter
            }

            tagAdapter?.apply {
                setTags(searchHistory)
                notifyDataChanged()
                shouldRefreshTags = false
            }
            // The recent-searches block is hidden for both null and empty history.
            if (searchHistory == null || searchHistory?.size == 0) {
                lvNearSearch.visibility = View.GONE
            } else {
                lvNearSearch.visibility = View.VISIBLE
            }
        }
    }


    override fun showHotKeywords(list: ArrayList<HotSearchKeywoedBean.DataBean>?) {
        if (list != null) {
            hotSearchAdapter.setData(list)
            hotSearchAdapter.notifyDataSetChanged()
        }
    }

    // Entry point for every submit path. It hides the panel, pushes the keyword to every created
    // fragment so a later tab switch uses it, and runs only the current tab's search.
    fun search(word: String) {
        //消耗掉焦点
        lv_search.clearFocus()
        hideSearchPanel()

        keyword = word
        courseFragment?.setKeyword(keyword)
        freeFileFragment?.setKeyword(keyword)
        commentFragment?.setKeyword(keyword)
        when (currentTab) {
            0 -> courseFragment?.search(SearchResultBean.SearchType.course)
            1 -> freeFileFragment?.search(SearchResultBean.SearchType.downloadFile)
            2 -> commentFragment?.search(SearchResultBean.SearchType.commentAnswer)
        }

        // Moves the keyword to the front of the history. A duplicate keyword is moved there, not
        // added twice.
        ThreadUtils.runInBackground(Runnable {
            if (searchHistory == null) {
                return@Runnable
            }
            if (searchHistory!!.contains(keyword)) {
                val index = searchHistory!!.indexOf(keyword)
                // A keyword already at index 0 leaves the list and the refresh flag unchanged.
                if (index != 0) {
                    searchHistory!!.remove(keyword)
                    searchHistory!!.add(0, keyword)
                    shouldRefreshTags = true
                }
            } else {
                searchHistory!!.add(0, keyword)
                shouldRefreshTags = true
            }
            // Keeps at most 10 entries: with 10 stored, a new keyword makes 11 and the entry at
            // index 10, the oldest, is dropped.
            if (searchHistory!!.size > 10) {
                //本地缓存只保存10个标签
                searchHistory!!.removeAt(10)
            }
        })
    }

    /**
     * 关键词联想
     */
    override fun showHighlightedSuggestions(dataList: ArrayList<SpannableString>) {
        // Results are applied only while the suggestion list and the panel are both visible;
        // results arriving after the panel has gone are dropped.
        if (keyWordList.visibility == View.VISIBLE && lv_search.visibility == View.VISIBLE) {
            relateKeywordAdapter.setData(dataList)
            relateKeywordAdapter.notifyDataSetChanged()
        }
    }


    override fun onStop() {
        et_keyword?.let {
            hideSoftInput(et_keyword, this)
        }
        super.onStop()
    }

    override fun onBackPressed() {
        handleBack()
    }

    private fun handleBack() {
        // Finishes when nothing has been searched yet or the panel is already gone. Otherwise the
        // first back press only hides the panel.
        if (TextUtils.isEmpty(keyword) || lv_search.visibility == View.GONE) {
            finish()
        } else {
            lv_search.clearFocus()
            hideSearchPanel()
        }
    }

    private fun clearHistory() {
        // A null or empty history skips the redraw. Clearing sets the flag so showHistory hides
        // the recent-searches block.
        if (searchHistory?.size ?: 0 > 0) {
            searchHistory?.clear()
            shouldRefreshTags = true
            showHistory(searchHistory)
        }
    }

    private fun clearInput() {
        et_keyword.setText("")
        // Empties the suggestion adapter's own list so old suggestions disappear as soon as the
        // text is cleared.
        relateKeywordAdapter.getData().clear()
        relateKeywordAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // 退出时保存搜索历史
        var dataList: ArrayList<String>? by PreferenceDelegate("search_tag_list", null)
        dataList = searchHistory
        super.onDestroy()
    }

}
