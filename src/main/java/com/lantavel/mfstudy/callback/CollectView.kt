package com.lantavel.mfstudy.callback

interface CollectView {

    interface View2 : BaseView {
        fun onCollectSuccess()
        /**
         * Collect count is a Long.
         */
        fun showCollectCount(count: Long)
    }
}
