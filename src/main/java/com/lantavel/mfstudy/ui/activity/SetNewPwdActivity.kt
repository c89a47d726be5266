/*
 * Sets up a screen with a password field and a confirmation field whose validity flags together
 * gate the confirm button. Each listener stores its flag and enables btn_confirm only when both
 * are true. The title bar's left action closes the screen, and its right action does nothing. The
 * presenter is given this view in initViews, but no call is made to it here.
 */
package com.lantavel.mfstudy.ui.activity

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.EmptyTipView
import com.lantavel.mfstudy.presenter.LoginPresenter3
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import com.lantavel.mfstudy.ui.widget.TitleBarView

/**
 * 设置新密码
 */
class SetNewPwdActivity : BaseActivity(), EmptyTipView {

    override fun getLayoutId(): Int =
            R.layout.activity_set_pwd_step

    override fun loadData() {

    }

    override fun bindViews() {

    }

    /**
     * Both flags start false and change only through the listeners below.
     */
    private var passwordValid: Boolean = false
    private var confirmValid: Boolean = false
    private val presenter: LoginPresenter3 by lazy { LoginPresenter3() }

    override fun initViews() {
        presenter.setView(this)
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {

            }

        })

        findViewById<SeniorEditText>(R.id.et_pwd).setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(text: Boolean) {
                passwordValid = text
                // The button's enabled state comes directly from the two flags, so one invalid
                // field disables it again.
                findViewById<CustomButton>(R.id.btn_confirm).apply { isEnabled = passwordValid && confirmValid }
            }
        })

        findViewById<SeniorEditText>(R.id.et_pwd_confirm).setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(text: Boolean) {
                confirmValid = text
                findViewById<CustomButton>(R.id.btn_confirm).apply { isEnabled = passwordValid && confirmValid }
            }
        })

        findViewById<CustomButton>(R.id.btn_confirm).setOnClickListener{
            //点击时不做处理
        }
    }

}
