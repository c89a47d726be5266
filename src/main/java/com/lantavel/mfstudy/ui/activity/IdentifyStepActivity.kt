/*
 * Checks an SMS code sent to the stored user's mobile, then hands the mobile and the code to
 * UpdatePwdActivity. loadData reads the mobile from App.userInfoPref and uses it only if
 * CharArrayUtils.isMobile accepts it; in that case it records the number, shows it masked in a tip
 * and enables the send-code button. From then on, the edit text's listeners set the submit
 * button's state and ask LoginPresenter to send codes, and the presenter's countdown callbacks
 * turn the send-code button off and back on. The presenter is bound to this view in initViews and
 * detached in onDestroy.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.view.View
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CountdownView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.util.CharArrayUtils
import com.lantavel.mfstudy.presenter.LoginPresenter
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_identify_step.*

/**
 * 短信验证码校验页，校验通过后进入修改密码页
 */

class IdentifyStepActivity : PhoneIdentifyBaseActivity(), CountdownView.View2 {
    override fun getLayoutId(): Int {
        return R.layout.activity_identify_step
    }

    private val presenterLazy = lazy { LoginPresenter() }

    // Read on first use; the cast throws if the launching intent has no PageType under "action".
    private val actionLazy = lazy { intent.getSerializableExtra("action") as PageType }

    private val presenter: LoginPresenter
        get() = presenterLazy.value

    private val action: PageType
        get() = actionLazy.value

    // Set only in loadData, and only when the stored mobile is valid; it controls both the submit
    // button and the send-code button.
    private var hasMobile = false

    private var identifyFilled = false

    private var mobile: String? = null

    override fun initViews() {
        presenter.setView(this)
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onRightClick() {

            }

            override fun onLeftClick() {
                finish()
            }
        })

        et_identify.setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(isFilled: Boolean) {
                identifyFilled = isFilled
                val submitBtn = btn_submit
                // Submit is enabled only when a valid mobile is bound and the code field reports
                // filled; for example, with hasMobile false the button stays disabled whatever is
                // typed.
                setSubmitButtonState(submitBtn, hasMobile && identifyFilled)
            }
        })

        et_identify.setIdentifyClickListener(object : SeniorEditText.IdentifyClickListener {
            override fun onIdentifyClick() {
                // mobile stays null unless loadData found a valid number, so no code is requested
                // without one.
                if (checkMobile(mobile) && mobile != null) {
                    presenter.sendSmsCode(mobile!!)
                }
            }

        })

        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (checkMobile(mobile))  {
                    // The typed code goes along with the mobile as extras, and finishing here
                    // means going back from the next page skips this one.
                    if (checkIdentifyCode(et_identify.text)) {
                        val intent = Intent(this@IdentifyStepActivity, UpdatePwdActivity::class.java)
                        intent.putExtra("mobile", mobile)
                        intent.putExtra("identifyCode", et_identify.text)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        })
    }

    override fun bindViews() {
    }

    override fun loadData() {
        // Only UPDATE_PWD changes the title; any other action keeps the existing title.
        if (action == PageType.UPDATE_PWD) {
            title_bar.setTitle(getString(R.string.update_pwd))
        }
        val userInfo = App.userInfoPref
        val mobileTemp =userInfo?.mobile
        if (mobileTemp != null && CharArrayUtils.isMobile(mobileTemp)) {
            mobile = mobileTemp
            hasMobile = true
            tv_bind_tip.text = getString(R.string.tip_identify) + CharArrayUtils.maskMobile(mobileTemp)
        }
        // Without a valid bound mobile the send-code button stays disabled for the whole life of
        // the page.
        et_identify.setIdentifyBtnEnable(hasMobile)
    }

    override fun onCountdownStart() {
        // Called as the countdown starts; when it ends, the send-code button is re-enabled if a
        // valid mobile is bound.
        et_identify.setIdentifyBtnEnable(false)
    }

    override fun showCountdown(seconds: Long) {
        et_identify.setIdentifyText(seconds)
        // When the countdown reaches zero or below, the button comes back, but only if a mobile
        // was bound.
        if (seconds <= 0) et_identify.setIdentifyBtnEnable(hasMobile)
    }

    override fun onDestroy() {
        // Releases the view that initViews bound to the presenter.
        presenter.detachView()
        super.onDestroy()
    }
}
