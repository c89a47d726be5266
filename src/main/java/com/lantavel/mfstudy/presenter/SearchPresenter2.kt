/*
 * Drives a search screen: it gives the view the stored search history, loads hot keywords and
 * turns keyword suggestions into coloured text. Network calls go through SearchModel. Each
 * subscription is added to the base presenter's disposables, and results reach the view only
 * through the nullable view reference. Suggestion text comes from highlightKeyword, which greys
 * the whole string and darkens the first match of the typed keyword.
 */
package com.lantavel.mfstudy.presenter

import android.graphics.Color
import android.text.SpannableString
import android.text.TextUtils
import com.lantavel.mfstudy.callback.SearchView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.SpanUtils
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.SearchModel
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean

class SearchPresenter2 : BasePresenter<SearchView.View2>() {

    private val searchModel by lazy { SearchModel() }

    /**
     * Base grey for all suggestion text; highlightColor is the darker shade laid over the matched
     * keyword.
     */
    private val normalColor = Color.parseColor("#999999")
    private val highlightColor = Color.parseColor("#333333")

    fun isViewAttached() {
        checkViewAttached()
        view?.let {
            // Search history stored in preferences, initialised to an empty list on first use
            var dataList: ArrayList<String>? by PreferenceDelegate("search_tag_list", null)
            if (dataList == null) {
                dataList = ArrayList()
            }
            // The null case was replaced just above, so the view always receives a list, possibly
            // an empty one.
            it.showHistory(dataList as ArrayList<String>)
        }
    }

    fun loadHotSearch() {
        checkViewAttached()

        view?.showLoading(null)

        val disposable = searchModel.getHotSearchKeywords()
            .subscribe(
                { bean ->
                    view?.apply {
                        // Loading is hidden in both the success and the error callback.
                        hideLoading()
                        // A non-success code only adds a message; any data in the same response is
                        // still passed to showHotKeywords below.
                        if (bean.code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                showMessage(it, bean.code)
                            }
                        }
                        val data = bean.data as ArrayList<HotSearchKeywoedBean.DataBean>?
                        data?.let { showHotKeywords(it) }
                    }
                },
                { e ->
                    view?.apply {
                        hideLoading()
                        showMessage(
                            NetErrors.handleException(e),
                            NetErrors.errorCode
                        )
                    }
                }
            )
        addDisposable(disposable)
    }

    fun searchSuggestions(keyword: String) {
        checkViewAttached()

        val disposable = searchModel.getSearchSuggestions(keyword)
            .subscribe(
                { bean ->
                    view?.apply {
                        if (bean.code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                showMessage(it, bean.code)
                            }
                        }

                        // The typed keyword itself goes first, fully darkened, followed by each
                        // suggestion; empty entries are dropped because highlightKeyword returns
                        // null for them.
                        val list = ArrayList<SpannableString>()
                        if (!TextUtils.isEmpty(keyword))
                            highlightKeyword(keyword, keyword)?.let { list.add(it) }

                        (bean.data as ArrayList<String>?)?.forEach {
                            val text = highlightKeyword(it, keyword)
                            text?.let { list.add(text) }
                        }

                        showHighlightedSuggestions(list)
                    }
                },
                { e ->
                    view?.showMessage(
                        NetErrors.handleException(e),
                        NetErrors.errorCode
                    )
                }
            )
        addDisposable(disposable)
    }

    /**
     * Returns null for empty text; otherwise the whole text is grey and, if the keyword occurs,
     * its first occurrence is darkened. Example: text "kotlin tutorial" with keyword "tut" gives
     * indexOf 7, so characters 7 to 10 are dark and the rest stay grey.
     */
    private fun highlightKeyword(text: String, keyword: String): SpannableString? {
        if (TextUtils.isEmpty(text)) return null

        var ss = SpannableString(text)
        if (TextUtils.isEmpty(keyword) || !text.contains(keyword)) {
            return SpanUtils.setForegroundColor(ss, normalColor, 0, text.length)
        }

        ss = SpanUtils.setForegroundColor(ss, normalColor, 0, text.length)
        val start = text.indexOf(keyword)
        ss = SpanUtils.setForegroundColor(ss, highlightColor, start, start + keyword.length)
        return ss
    }

}
