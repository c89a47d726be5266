/*
 * Search data layer: hot keywords, suggestions for a partial word, and a typed search that picks
 * one of three service endpoints by the type string.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.BaseResponseBean
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean
import com.lantavel.mfstudy.model.bean.SearchResultBean
import com.lantavel.mfstudy.model.bean.SimpleBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

/**
 * Describe: 搜索的data layer
 */
class SearchModel : BaseModel() {

    fun getHotSearchKeywords(): Observable<HotSearchKeywoedBean> {
        return ApiManager.service.getHotSearchKeywords()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * type both chooses the endpoint and is sent to it; the result is typed BaseResponseBean<*>,
     * so callers must know which payload the chosen endpoint returns.
     */
    fun searchByType(query: String?, type: String): Observable<BaseResponseBean<*>> {
        return when (type) {
            SearchResultBean.SearchType.downloadFile -> {
                ApiManager.service.searchFreeFiles(query, type)
                        .compose(SchedulerProvider.ioToMain())
            }
            SearchResultBean.SearchType.commentAnswer -> {
                ApiManager.service.searchComments(query, type)
                        .compose(SchedulerProvider.ioToMain())
            }
            else -> {
                // Any type other than downloadFile or commentAnswer, unknown strings included,
                // falls through to the course goods search.
                ApiManager.service.searchCourseGoods(query, type)
                        .compose(SchedulerProvider.ioToMain())
            }
        }
    }

    /**
     * word may be null and is forwarded as is to getRelatedQuery.
     */
    fun getSearchSuggestions(word: String?): Observable<SimpleBean> {
        return ApiManager.service.getRelatedQuery(word)
                .compose(SchedulerProvider.ioToMain())
    }
}
