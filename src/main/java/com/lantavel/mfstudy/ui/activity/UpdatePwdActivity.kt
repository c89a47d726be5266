/*
 * Final step of a password reset: it reads the mobile number and identifyCode from the intent and
 * enables the confirm button only while both password fields report valid input through their
 * SeniorEditText listeners.
 */
package com.lantavel.mfstudy.ui.activity

import android.view.View
import android.widget.ImageView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.EmptyTipView
import com.lantavel.mfstudy.presenter.LoginPresenter3
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.SeniorEditText

class UpdatePwdActivity : BaseActivity(), EmptyTipView {

    /**
     * Both flags start false, so the confirm button stays disabled until each field has reported
     * valid at least once.
     */
    private var passwordValid = false
    private var confirmPasswordValid = false
    private var mobile: String? = null
    private var identifyCode: String? = null
    private val mPresenter : LoginPresenter3 by lazy {
        LoginPresenter3()
    }
    override fun getLayoutId(): Int = R.layout.activity_set_pwd

    override fun bindViews() {
        // Either value is null when the caller did not supply that extra.
        mobile = intent.getStringExtra("mobile")
        identifyCode = intent.getStringExtra("identifyCode")
    }

    override fun initViews() {
        mPresenter.setView(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<SeniorEditText>(R.id.et_pwd).setTextChangeListener(object : SeniorEditText.TextChangeListener{
            override fun onTextValidChanged(valid: Boolean) {
                // Each listener updates its own flag and then recomputes the button from both, so
                // the order in which the fields change does not matter.
                passwordValid = valid
                findViewById<CustomButton>(R.id.btn_confirm).isEnabled =passwordValid && confirmPasswordValid
            }

        })
        findViewById<SeniorEditText>(R.id.et_pwd_confirm).setTextChangeListener(object : SeniorEditText.TextChangeListener{
            override fun onTextValidChanged(valid: Boolean) {
                confirmPasswordValid = valid
                findViewById<CustomButton>(R.id.btn_confirm).isEnabled =passwordValid && confirmPasswordValid
            }
        })
        findViewById<CustomButton>(R.id.btn_confirm).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
            }

        })
    }

    override fun loadData() {
    }

}
