/*
 * Drives one form for four flows (register, bind WeChat, forgotten password, update password),
 * chosen by the PageType "action" extra. bindViews uses that extra to set the heading, its text
 * size, the submit label and resetMode. initViews hands this activity to the presenter with
 * setView, then wires each field's validity listener into a shared flag, and recomputes the submit
 * button state from all four flags on each change. The send-code and submit clicks pass field text
 * to the presenter. The countdown overrides drive the send-code button, and onDestroy detaches the
 * presenter.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CollectView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.presenter.RegisterPresenter
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.SeniorEditText

/**
 * 注册 / 绑定微信 / 重置密码
 */
class RegisterActivity : PhoneIdentifyBaseActivity(),CollectView.View2 {
    
    /**
     * Lazily read once on first use and falls back to an empty string when no "mobile" extra was
     * passed; initViews puts it into the phone field at the end.
     */
    private val mobilePhone by lazy {
        intent.getStringExtra("mobile") ?: ""
    }
    
    private val presenter: RegisterPresenter by lazy { RegisterPresenter() }
    /**
     * False for BIND_WX and REGISTER and true for FORGET_PWD and UPDATE_PWD; it is the last
     * argument of presenter.register. Any other PageType hits the empty else branch, keeps false
     * and leaves the layout's own texts.
     */
    private var resetMode: Boolean = false

    override fun getLayoutId(): Int =
            R.layout.activity_register

    override fun loadData() {

    }

    override fun bindViews() {
        // The "action" extra must be present and be a PageType; a missing extra makes this
        // cast throw, since a null cannot be cast to the non-null type.
        val action = intent.getSerializableExtra("action") as PageType
        when (action){
            PageType.BIND_WX ->{
                //绑定微信
                findViewById<CustomTextView>(R.id.tv_register).apply {
                    text = getString(R.string.bind_wx_tip)
                    // Only the bind-WeChat tip uses 14; the other three headings use 24.
                    textSize = (14.0f)
                }

                findViewById<CustomButton>(R.id.btn_register).apply {
                    text = getString(R.string.bind_register)
                }

                resetMode = false
            }

            PageType.REGISTER ->{
                findViewById<CustomTextView>(R.id.tv_register).apply {
                    text = getString(R.string.register)
                    textSize = (24.0f)
                }

                findViewById<CustomButton>(R.id.btn_register).apply {
                    text = getString(R.string.register)
                }

                resetMode = false
            }
            PageType.FORGET_PWD ->{
                findViewById<CustomTextView>(R.id.tv_register).apply {
                    text = getString(R.string.request_password_tip)
                    textSize = 24.0f
                }

                findViewById<CustomButton>(R.id.btn_register).apply {
                    text = getString(R.string.confirm_update)
                }

                resetMode = true
            }
            PageType.UPDATE_PWD ->{
                findViewById<CustomTextView>(R.id.tv_register).apply {
                    text = getString(R.string.update_pwd)
                    textSize = 24.0f
                }

                findViewById<CustomButton>(R.id.btn_register).apply {
                    text = getString(R.string.confirm_update)
                }
                resetMode = true
            }
            else -> {
            }
        }
    }

    /**
     * All four start false and are changed only by the field listeners below. The button state is
     * recomputed only inside those listeners, so until a field reports, the button keeps whatever
     * state the layout gives it.
     */
    private var mobileValid: Boolean = false
    private var passwordValid: Boolean = false
    private var confirmValid: Boolean = false
    private var identifyValid: Boolean = false
    override fun initViews() {

        presenter.setView(this)

        findViewById<ImageView>(R.id.btn_back).setOnClickListener(){
            finish()
        }

        findViewById<SeniorEditText>(R.id.et_mobile).setTextChangeListener(object : SeniorEditText.TextChangeListener{
            override fun onTextValidChanged(text: Boolean) {
                mobileValid = text
                findViewById<CustomButton>(R.id.btn_register).apply { setSubmitButtonState(this, mobileValid && passwordValid && confirmValid && identifyValid) }
                // The send-code button follows only the phone flag, so a valid number enables it
                // even while the other fields are invalid.
                findViewById<SeniorEditText>(R.id.et_identify).setIdentifyBtnEnable(mobileValid)
            }
        })

        findViewById<SeniorEditText>(R.id.et_pwd).setTextChangeListener(object : SeniorEditText.TextChangeListener{
            override fun onTextValidChanged(text: Boolean) {
                passwordValid = text
                findViewById<CustomButton>(R.id.btn_register).apply { setSubmitButtonState(this, mobileValid && passwordValid && confirmValid && identifyValid) }
            }
        })

        findViewById<SeniorEditText>(R.id.et_pwd_confirm).setTextChangeListener(object : SeniorEditText.TextChangeListener{
            override fun onTextValidChanged(text: Boolean) {
                confirmValid = text
                findViewById<CustomButton>(R.id.btn_register).apply { setSubmitButtonState(this, mobileValid && passwordValid && confirmValid && identifyValid) }
            }
        })

        findViewById<SeniorEditText>(R.id.et_identify).setTextChangeListener(object : SeniorEditText.TextChangeListener{
            override fun onTextValidChanged(text: Boolean) {
                identifyValid = text
                findViewById<CustomButton>(R.id.btn_register).apply { setSubmitButtonState(this, mobileValid && passwordValid && confirmValid && identifyValid) }
            }
        })

        // The phone text is checked again with checkMobile at click time, and the code is
        // requested only if it passes.
        findViewById<SeniorEditText>(R.id.et_identify).setIdentifyClickListener(object : SeniorEditText.IdentifyClickListener{
            override fun onIdentifyClick() {
                //发送验证码
                if (checkMobile(findViewById<SeniorEditText>(R.id.et_mobile).text)){
                    presenter.sendVerificationCode(findViewById<SeniorEditText>(R.id.et_mobile).text)
                }
            }
        })

        // Checks run in a fixed order (phone, code, password, confirmation), and the first failure
        // returns, so one click reports at most one problem. The two passwords are not compared
        // here; both go to the presenter.
        findViewById<CustomButton>(R.id.btn_register).setOnClickListener{


            val mobileInput = findViewById<SeniorEditText>(R.id.et_mobile).text
            if (!checkMobile(mobileInput)) return@setOnClickListener

            val identifyInput = findViewById<SeniorEditText>(R.id.et_identify).text
            if (!checkIdentifyCode(identifyInput)) return@setOnClickListener

            val passwordText = findViewById<SeniorEditText>(R.id.et_pwd).text
            if (TextUtils.isEmpty(passwordText)){
                // An empty password does not block the button state; this check reports it through
                // showToast with the hint text.
                showToast(getString(R.string.hint_input_pwd))
                return@setOnClickListener
            }

            val password2Text = findViewById<SeniorEditText>(R.id.et_pwd_confirm).text
            if (TextUtils.isEmpty(password2Text)){
                showToast(getString(R.string.hint_input_pwd_again))
                return@setOnClickListener
            }

            // Argument order is phone, password, confirmation, code, then the reset flag set in
            // bindViews.
            presenter.register(mobileInput,
                    passwordText,
                    password2Text,
                    identifyInput,
                    resetMode)
        }

        // Both rule links open ArticleInfoActivity and differ only in the PageType passed as
        // "action".
        findViewById<CustomTextView>(R.id.tv_rule_user).setOnClickListener {
            val intent = Intent(this, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.REGULATION_OF_USER)
            startIntent(intent)
        }

        findViewById<CustomTextView>(R.id.tv_rule_security).setOnClickListener {
            val intent = Intent(this, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.REGULATION_OF_SECURITY)
            startIntent(intent)
        }

        // Runs after the listeners are attached, so a validity callback raised by this setText, if
        // any, reaches mobileValid.
        findViewById<SeniorEditText>(R.id.et_mobile).setText(mobilePhone)

    }

    /**
     * After a code is sent, the send button is disabled; showCountdown then puts the remaining
     * time on it.
     */
    override fun onCountdownStart() {
        findViewById<com.lantavel.mfstudy.ui.widget.SeniorEditText>(com.lantavel.mfstudy.R.id.et_identify).setIdentifyBtnEnable(false)
    }

    /**
     * When time reaches 0 or below, the button is re-enabled only if the phone is still valid. For
     * example, if the number was edited to an invalid one during the countdown, time 0 leaves the
     * button disabled.
     */
    override fun showCountdown(time: Long) {
        findViewById<com.lantavel.mfstudy.ui.widget.SeniorEditText>(com.lantavel.mfstudy.R.id.et_identify).setIdentifyText(time)
        if (time <= 0) findViewById<SeniorEditText>(R.id.et_identify).setIdentifyBtnEnable(mobileValid)
    }

    /**
     * The presenter is detached before the activity is torn down.
     */
    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

}
