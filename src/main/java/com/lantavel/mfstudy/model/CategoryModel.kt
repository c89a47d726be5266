package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.CategoryBean
import com.lantavel.mfstudy.model.bean.CategoryGoodsBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2

class CategoryModel : BaseModel() {
    /**
     * This method calls getCategoryNavbar; the name here differs from the service method.
     */
    fun getCategoryNavbar2(): h_2<CategoryBean> {
        return ApiManager.getService2()
                .getCategoryNavbar()
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * page is passed through unchanged; this method does no paging bounds check.
     */
    fun getCategoryGoods2(categoryID: String, page: Int): h_2<CategoryGoodsBean> {
        return ApiManager.getService2()
                .getCategoryGoods(categoryID,page)
                .a(SchedulerProvider.ioToMain())
    }
}
