package com.lantavel.mfstudy.callback

interface AccountView {

    interface View2 : BaseView {
        fun showProgress()
        fun hideProgress()
        /**
         * WeChat is bound to the account; nickname is the WeChat nickname the server answered.
         */
        fun onWechatBound(nickname: String?)
    }
}
