package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.BaseResponseBean
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean
import com.lantavel.mfstudy.model.bean.SearchResultBean
import com.lantavel.mfstudy.model.bean.SimpleBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2

/**
 * Describe: 搜索的data layer
 */
class SearchModel : BaseModel() {

    fun getHotSearchKeywords(): h_2<HotSearchKeywoedBean> {
        return ApiManager.service2.getHotSearchKeywords()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * The result type is widened to BaseResponseBean<*> because each branch returns a different
     * bean.
     */
    fun searchByType(query: String?, type: String): h_2<BaseResponseBean<*>> {
        // Only the downloadFile and commentAnswer types have their own endpoints; any other type,
        // unknown values included, goes to the course-goods search.
        return when (type) {
            SearchResultBean.SearchType.downloadFile -> {
                // type is also sent to the server, not only used to pick the endpoint.
                ApiManager.service2.searchFreeFiles(query, type)
                        .a(SchedulerProvider.ioToMain())
            }
            SearchResultBean.SearchType.commentAnswer -> {
                ApiManager.service2.searchComments(query, type)
                        .a(SchedulerProvider.ioToMain())
            }
            else -> {
                ApiManager.service2.searchCourseGoods(query, type)
                        .a(SchedulerProvider.ioToMain())
            }
        }
    }

    /**
     * word may be null and is forwarded as is.
     */
    fun getSearchSuggestions(word: String?): h_2<SimpleBean> {
        return ApiManager.service2.getRelatedQuery(word)
                .a(SchedulerProvider.ioToMain())
    }
}
