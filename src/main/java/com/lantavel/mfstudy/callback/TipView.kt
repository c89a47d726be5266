package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.LiveNoticeBean

/**
 * Live notice list view: the notices, or an empty state.
 */
interface TipView : BaseView {
    fun showNotices(dataList: ArrayList<LiveNoticeBean.LiveNoticeItemBean>)
    fun showEmpty()
}
