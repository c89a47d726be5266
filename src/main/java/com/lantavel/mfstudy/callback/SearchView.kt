/*
 * Search screen contract: history strings, hot keywords, and suggestions that arrive already
 * styled as SpannableString, so highlighting is done before the view receives them.
 */
package com.lantavel.mfstudy.callback

import android.text.SpannableString
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean

interface SearchView {
    interface View2 : BaseView {
        fun showHistory(history: ArrayList<String>?)
        fun showHotKeywords(keywords: ArrayList<HotSearchKeywoedBean.DataBean>?)
        fun showHighlightedSuggestions(suggestions: ArrayList<SpannableString>)
    }
}
