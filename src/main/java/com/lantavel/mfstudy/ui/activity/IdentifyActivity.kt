/*
 * Collects a mobile number and an SMS code, asks LoginPresenter to send the code, and shows the
 * countdown on the send button. Once both values are accepted, it hands them on to
 * UpdatePwdActivity. Each field's change listener keeps a validity flag. The next button is
 * enabled only when both flags are true, and the send button follows the mobile flag.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CountdownView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.presenter.LoginPresenter
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import kotlinx.android.synthetic.main.activity_get_identify.*

/**
 * Description: 获取验证码页
 */
class IdentifyActivity : PhoneIdentifyBaseActivity(), CountdownView.View2 {

    private val mPresenter by lazy { LoginPresenter() }
    // Written only by the mobile field's listener. It decides the send button's state both while
    // typing and when a countdown reaches zero.
    private var isMobileValid = false
    private var isIdentifyValid = false

    override fun bindViews() {
        // A missing or non-PageType "action" extra makes this cast throw. Only FORGET_PWD
        // changes the title.
        val action = intent.getSerializableExtra("action") as PageType
        if (action == PageType.FORGET_PWD) {
            tv_title.text = getString(R.string.request_password_tip)
        }
    }

    override fun initViews() {
        mPresenter.setView(this)
        btn_back.setOnClickListener { finish() }

        et_mobile.setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(result: Boolean) {
                isMobileValid = result
                // Both listeners recompute the next button from both flags, so an invalid edit in
                // either field turns it off.
                setSubmitButtonState(btn_next, isMobileValid && isIdentifyValid)
                et_identify.setIdentifyBtnEnable(isMobileValid)
            }
        })

        et_identify.setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(result: Boolean) {
                isIdentifyValid = result
                setSubmitButtonState(btn_next, isMobileValid && isIdentifyValid)
            }
        })

        et_identify.setIdentifyClickListener(object : SeniorEditText.IdentifyClickListener {
            override fun onIdentifyClick() {
                // The code is sent only when checkMobile accepts the current number.
                if (checkMobile(et_mobile.text)) {
                    mPresenter.sendSmsCode(et_mobile.text)
                }
            }
        })

        btn_next.setOnClickListener {
            // Both values are checked again at submit, so the enabled button alone does not let
            // them through.
            if (!checkMobile(et_mobile.text)) return@setOnClickListener
            if (!checkIdentifyCode(et_identify.text)) return@setOnClickListener
            val intent = Intent(this, UpdatePwdActivity::class.java)
            intent.putExtra("mobile", et_mobile.text)
            intent.putExtra("identifyCode", et_identify.text)
            startActivity(intent)
            // Finishing removes this page from the back stack, so going back from
            // UpdatePwdActivity does not return here.
            finish()
        }
    }

    // Called as the countdown starts. When it ends the send button follows the last reported
    // mobile validity, so it is usable again right away while the mobile is still valid.
    override fun onCountdownStart() {
        et_identify.setIdentifyBtnEnable(false)
    }

    override fun showCountdown(time: Long) {
        et_identify.setIdentifyText(time)
        // A time of zero or less marks the end of the countdown.
        if (time <= 0) et_identify.setIdentifyBtnEnable(isMobileValid)
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_identify
    }

    override fun onDestroy() {
        // The view is detached before teardown, so the presenter no longer holds this activity.
        mPresenter.detachView()
        super.onDestroy()
    }
}
