/*
 * Login screen contract: the login result with its message, plus a countdown start signal and the
 * seconds remaining.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.LoginBean

interface LoginView {

    interface View2 : BaseView {
        fun showLoginResult(data: LoginBean.DataBean, message: String)
        fun onCountdownStart()
        fun showCountdown(seconds: Long)
    }
}
