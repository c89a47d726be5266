/*
 * Presenter for an EmptyTipView that lazily holds a LoginModel and declares no operations.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.EmptyTipView
import com.lantavel.mfstudy.model.LoginModel

class LoginPresenter3 : BasePresenter<EmptyTipView>() {
    private val loginModel by lazy { LoginModel() }
}
