/*
 * Runs a phone login screen with two modes, SMS code and password, plus a WeChat authorization
 * path. Each input's TextChangeListener updates a validity flag, and pwdLoginMode decides which
 * flags enable the login button. User actions call LoginPresenter2, which reports back through the
 * LoginView.View2 callbacks: onCountdownStart and showCountdown lock and unlock the code button,
 * and showLoginResult opens a bind-mobile dialog. EventBus events deliver the WeChat auth code,
 * matched by request code, and a LoginEvent, which closes the screen once a token exists. The
 * presenter is attached in initViews and detached in onDestroy.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.LoginView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.CodeParams
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.library_third_login.LoginHelper
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.LoginPresenter2
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import com.lantavel.mfstudy.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录
 *
 */
class LoginActivity : PhoneIdentifyBaseActivity(), LoginView.View2 {
        /**
         * Each flag holds the last validity its field's listener reported. All start false, so no
         * button is enabled until the fields report otherwise.
         */
        private var mobileValid: Boolean = false
        private var passwordValid: Boolean = false
        private var identifyValid: Boolean = false
        /**
         * False means code login, the starting layout. Only btn_back (sets false) and
         * tv_pwd_login_tip (sets true) change it.
         */
        private var pwdLoginMode: Boolean = false
        // set while the identify button is locked, cleared once the remaining time reaches zero
        private var countingDown: Boolean = false
        /**
         * This is the simple class name "LoginActivity". It is handed to WXEntryActivity before a
         * WeChat login and compared with incoming CodeParams, so only auth codes requested from
         * this screen start a login here.
         */
        private val wxAuthRequestCode by lazy {
                LoginActivity::class.java.simpleName
        }

        override fun getLayoutId(): Int {
                return R.layout.activity_login
        }

        override fun initViews() {
                // This first access creates the lazy presenter and points its callbacks at this
                // activity.
                mPresenter.setView(this)

                et_mobile.setTextChangeListener(object : SeniorEditText.TextChangeListener {
                        override fun onTextValidChanged(valid: Boolean) {
                                mobileValid = valid
                                // Code mode needs a valid mobile and a valid code; password mode
                                // needs a valid mobile and a valid password. For example, with the
                                // mobile valid, pwdLoginMode false and identifyValid false, the
                                // button stays disabled.
                                setSubmitButtonState(btn_login, mobileValid && if (pwdLoginMode) passwordValid else identifyValid)
                                // An invalid mobile always locks the code button. A valid mobile
                                // unlocks it only when no countdown is running, so typing during a
                                // countdown cannot unlock it early.
                                if (!mobileValid) {
                                        et_identify.setIdentifyBtnEnable(false)
                                } else if (!countingDown) {

                                        et_identify.setIdentifyBtnEnable(mobileValid)
                                }
                        }

                })

                et_pwd.setTextChangeListener(object : SeniorEditText.TextChangeListener {
                        override fun onTextValidChanged(valid: Boolean) {
                                passwordValid = valid
                                setSubmitButtonState(btn_login, mobileValid && passwordValid)
                        }

                })
                et_identify.setTextChangeListener(object : SeniorEditText.TextChangeListener {
                        override fun onTextValidChanged(valid: Boolean) {
                                identifyValid = valid
                                setSubmitButtonState(btn_login, mobileValid && identifyValid)
                        }

                })
                et_identify.setIdentifyClickListener(object : SeniorEditText.IdentifyClickListener {
                        override fun onIdentifyClick() {
                                if (checkMobile(et_mobile.text)) {
                                        mPresenter.sendVerifyCode(et_mobile.text)
                                }
                        }
                })
                // Switches back to code mode by restoring the code field and tips, resetting the
                // code button text and re-evaluating both buttons under the code-mode rule.
                btn_back.setOnClickListener {
                        btn_back.visibility = View.GONE
                        btn_cancel.visibility = View.VISIBLE
                        et_pwd.visibility = View.GONE
                        et_identify.visibility = View.VISIBLE

                        tv_forget_pwd_tip.visibility = View.GONE
                        tv_pwd_login_tip.visibility = View.VISIBLE
                        tv_code_login_tip.visibility = View.VISIBLE

                        // Passes zero, the same value showCountdown receives when a countdown
                        // ends.
                        et_identify.setIdentifyText(0)

                        if (!mobileValid) {
                                et_identify.setIdentifyBtnEnable(false)
                        } else if (!countingDown) {

                                et_identify.setIdentifyBtnEnable(mobileValid)
                        }
                        setSubmitButtonState(btn_login, mobileValid && identifyValid)
                        pwdLoginMode = false

                        tv_login.text = getString(R.string.login_register)
                }
                tv_pwd_login_tip.setOnClickListener {
                        btn_cancel.visibility = View.GONE
                        btn_back.visibility = View.VISIBLE
                        et_identify.visibility = View.GONE
                        tv_forget_pwd_tip.visibility = View.VISIBLE
                        // Leaving code mode asks the presenter to stop any running countdown.
                        mPresenter.cancelCountdown()
                        et_pwd.visibility = View.VISIBLE
                        tv_pwd_login_tip.visibility = View.GONE
                        tv_code_login_tip.visibility = View.GONE

                        setSubmitButtonState(btn_login, mobileValid && passwordValid)
                        pwdLoginMode = true

                        tv_login.text = getString(R.string.login_by_password)
                }
                // Submitting re-checks the inputs no matter what state the button is in.
                // checkMobile must pass before either mode is tried.
                btn_login.setOnClickListener {
                        if (checkMobile(et_mobile.text)) {
                                if (pwdLoginMode) {
                                        // In password mode the text is only checked for emptiness
                                        // before it is sent.
                                        if (TextUtils.isEmpty(et_pwd.text)) {
                                                showToast(getString(R.string.hint_input_pwd))
                                        } else {
                                                mPresenter.loginByPassword(et_mobile.text, et_pwd.text)
                                        }
                                } else {
                                        if (checkIdentifyCode(et_identify.text)) {
                                                mPresenter.loginByPhoneCode(et_mobile.text, et_identify.text)

                                        }
                                }

                        }
                }
                // Opens RegisterActivity in forget-password mode through the "action" extra.
                tv_forget_pwd_tip.setOnClickListener {
                        val intent = Intent(this@LoginActivity, RegisterActivity::class.java)
                        intent.putExtra("action", PageType.FORGET_PWD)
                        startActivity(intent)
                }

                iv_wx_login.setOnClickListener {
                        //没有安装微信
                        if (!AppInfo.isWeChatInstalled(this@LoginActivity)) {
                                showToast("您当前没有安装微信")
                        } else {
                                // This must be set before loginWithWeChat so the resulting
                                // CodeParams event carries this screen's request code.
                                WXEntryActivity.wxAuthRequestCode = wxAuthRequestCode
                                LoginHelper.getInstance().loginWithWeChat(this@LoginActivity)
                        }
                }

                // Goes through the overridden finish, so cancelling also sets the result code.
                btn_cancel.setOnClickListener { finish() }

                tv_rule_user.setOnClickListener {
                        startIntent(Intent(this, ArticleInfoActivity::class.java).apply {
                                putExtra("action", PageType.REGULATION_OF_USER)
                        })
                }
                tv_rule_security.setOnClickListener {
                        startIntent(Intent(this, ArticleInfoActivity::class.java).apply {
                                putExtra("action", PageType.REGULATION_OF_SECURITY)
                        })
                }
        }


        override fun bindViews() {
        }

        override fun loadData() {
                // Prefills the mobile field with the saved "account" preference, or an empty
                // string when none is stored.
                val account = PreferenceDelegate.get("account", "")
                et_mobile.setText(account)
        }

        /**
         * Locks the identify button and marks a countdown as running, so later mobile edits cannot
         * re-enable it before showCountdown receives a value of zero or less, which re-enables it.
         */
        override fun onCountdownStart() {
                countingDown = true
                et_identify.setIdentifyBtnEnable(false)
        }

        /**
         * A value of zero or less ends the countdown: the flag is cleared and the code button is
         * re-enabled only if the mobile is valid right now. The text is updated for every value,
         * including the last one.
         */
        override fun showCountdown(seconds: Long) {
                if (seconds <= 0) {
                        countingDown = false
                        et_identify.setIdentifyBtnEnable(mobileValid)
                }
                et_identify.setIdentifyText(seconds)
        }

        /**
         * Every login result reported here is routed to the bind-mobile dialog.
         */
        override fun showLoginResult(userInfo: LoginBean.DataBean, token: String) {
                showBindMobileDialog(userInfo, token)
        }

        /**
         * The user is stored in UserRepository only when the bind button is pressed, after
         * BindMobileActivity is started and the dialog is dismissed.
         */
        private fun showBindMobileDialog(userInfo: LoginBean.DataBean?, token: String?) {
                showDialog(getString(R.string.warn_tip),
                        "您当前还没有绑定手机号！",
                        "立即绑定", DialogInterface.OnClickListener { di, i ->

                        val intent = Intent(this@LoginActivity, BindMobileActivity::class.java)
                        intent.putExtra("action", PageType.BIND_MOBILE)
                        startIntent(intent)
                        di.dismiss()
                        UserRepository.login(userInfo!!, token!!, null)
                }
                )

        }

        /**
         * This is declared below its first use, but being lazy it is created on first access in
         * initViews.
         */
        private val mPresenter by lazy {
                LoginPresenter2()
        }

        /**
         * Events are delivered on the main thread, so this handler can touch views and call finish
         * directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        override fun eventBusHandle(event: Any) {
                super.eventBusHandle(event)
                // A LoginEvent closes the screen only when a token is already present,
                // so an event that arrives before login completes leaves the user here.
                if (event is LoginEvent) {
                        // bindDevice runs for every LoginEvent, before the token check.
                        mPresenter.bindDevice()
                        if (ApiManager.token.isNotEmpty())
                                finish()
                } else if (event is CodeParams) {
                        // A CodeParams event with any other requestCode is ignored.
                        if (event.requestCode == wxAuthRequestCode) {
                                mPresenter.loginByAuthCode(event.code)
                        }


                }

        }

        override fun finish() {
                // Every finish path, whether cancel or after login, reports result code 30002 to
                // the caller.
                setResult(30002)
                super.finish()
        }

        override fun onDestroy() {
                // Detaches the view that initViews attached to the presenter.
                mPresenter.detachView()
                super.onDestroy()
        }
}
