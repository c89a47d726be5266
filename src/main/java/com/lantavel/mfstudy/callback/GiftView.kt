/*
 * Gift list screen contract: show the goods, end a refresh with finishRefresh, or show an empty
 * state.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.GiftListBean

interface GiftView {
    interface View2 : BaseView {
        fun showGoods(goods: ArrayList<GiftListBean.GoodsItem>?)
        fun finishRefresh()
        fun showEmpty()
    }
}
