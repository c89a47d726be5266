package com.lantavel.mfstudy.callback

interface ListRefreshView {

    interface View2 : BaseView {
        fun onLoadMore()
        fun showEmpty()
        /**
         * Total item count for the list.
         */
        fun showTotal(total: Long)
    }
}
