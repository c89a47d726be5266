/*
 * View contract that receives category lists and category goods lists; either list may arrive as
 * null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CategoryBean
import com.lantavel.mfstudy.model.bean.CategoryGoodsBean

interface CategoryCallback {
    interface Callback : BaseView {
        fun onCategories(categories: ArrayList<CategoryBean.DataBean>?)
        fun onCategoryGoods(categoryGoods: ArrayList<CategoryGoodsBean.DataBean>?)
    }
}
