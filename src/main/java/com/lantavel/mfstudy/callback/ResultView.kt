package com.lantavel.mfstudy.callback

interface ResultView {
    interface View2 : BaseView {
        /**
         * Shows a result with title and content.
         */
        fun showResult(title: String, content: String)
    }
}
