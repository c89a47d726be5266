package com.lantavel.mfstudy.callback

interface AccountView {

    interface View2 : BaseView {
        fun showProgress()
        fun hideProgress()
        /**
         * Second error channel beside BaseView.showLoading.
         */
        fun showError2(msg: String?)
    }
}
