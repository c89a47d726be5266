/*
 * Wraps two category requests from ApiManager.service. Each returned Observable already has
 * SchedulerProvider.ioToMain applied, so callers subscribe directly without choosing schedulers.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.CategoryBean
import com.lantavel.mfstudy.model.bean.CategoryGoodsBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class CategoryModel : BaseModel() {
    fun getCategoryNavbar2(): Observable<CategoryBean> {
        return ApiManager.service
                .getCategoryNavbar()
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * categoryID and page are passed on unchanged; any paging limits belong to the service call.
     */
    fun getCategoryGoods2(categoryID: String, page: Int): Observable<CategoryGoodsBean> {
        return ApiManager.service
                .getCategoryGoods(categoryID,page)
                .compose(SchedulerProvider.ioToMain())
    }
}
