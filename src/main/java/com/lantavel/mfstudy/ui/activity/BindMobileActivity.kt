/*
 * Lets the user enter a mobile number and SMS code, then either binds that number to the logged-in
 * account or confirms it to claim a gift, depending on the "action" extra. bindViews reads the
 * action and checks the stored user, and initViews sets the title and button text for that action
 * before wiring the input listeners. Submitting calls the presenter's bindMobile; the
 * onMobileBound callback then either shows the result or, for a gift, goes on to receiveGift, and
 * onGiftReceived posts an event and closes the screen. The validity flags and countingDown are
 * shared between the text listeners and the countdown callbacks.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.view.View
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.VideoPlayCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.CacheConstants
import com.lantavel.mfstudy.event.RouteConstants
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.presenter.LoginPresenter4
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_bind_mobile.*

class BindMobileActivity : PhoneIdentifyBaseActivity(), VideoPlayCallback.Callback {
    // Attached to this view in initViews before any request is made, and detached in onDestroy.
    private val mPresenter: LoginPresenter4 by lazy { LoginPresenter4() }
    // Set by the mobile field's validity listener; the submit button and the code button both
    // depend on it.
    private var mobileValid: Boolean = false
    private var identifyValid: Boolean = false
    // Stops the mobile listener from re-enabling the code button while a code countdown is still
    // running.
    private var countingDown: Boolean = false
    private lateinit var action: PageType

    override fun getLayoutId() = R.layout.activity_bind_mobile

    override fun bindViews() {
        // The cast throws if the "action" extra is missing or not a PageType; initViews and
        // onMobileBound both read this field.
        action = intent.getSerializableExtra("action") as PageType
        // A missing user shows a warning whose dialog closes the screen. Only BIND_MOBILE also
        // requires a WeChat login; GET_REWARD skips that check.
        val userInfo = App.userInfoPref
        userInfo?.let {
            if (action == PageType.BIND_MOBILE && it.isWXLogin.not()) {
                showWarningDialog("只有微信登录的用户可以绑定手机号。")
            }
        } ?: showWarningDialog("当前用户信息异常，请重新登录。")
    }

    override fun initViews() {
        mPresenter.setView(this)
        // Any other action keeps the layout's default tip, title and button text.
        when (action) {
            PageType.BIND_MOBILE -> {
                findViewById<CustomTextView>(R.id.tv_tip).visibility = View.GONE
                findViewById<TitleBarView>(R.id.title_bar).setTitle(getString(R.string.title_bind_mobile))
                findViewById<CustomButton>(R.id.btn_submit).text = getString(R.string.title_bind_mobile)
            }
            PageType.GET_REWARD -> {
                findViewById<CustomTextView>(R.id.tv_tip).visibility = View.VISIBLE
                findViewById<TitleBarView>(R.id.title_bar).setTitle(getString(R.string.title_identify_mobile))
                findViewById<CustomButton>(R.id.btn_submit).text = getString(R.string.get_reward)
            }
            else -> {
            }
        }
        initData()
    }

    private fun initData() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {}
        })
        findViewById<SeniorEditText>(R.id.et_mobile).setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(valid: Boolean) {
                mobileValid = valid
                // Submit is enabled only when both fields are valid, so a valid number with an
                // empty code keeps it disabled.
                setSubmitButtonState(btn_submit, mobileValid && identifyValid)
                // An invalid number always disables the code button. A valid one enables it only
                // when no countdown is running.
                if (!mobileValid) {
                    et_identify.setIdentifyBtnEnable(false)
                } else if (!countingDown) {
                    et_identify.setIdentifyBtnEnable(mobileValid)
                }
            }
        })
        findViewById<SeniorEditText>(R.id.et_identify).setTextChangeListener(object : SeniorEditText.TextChangeListener {
            override fun onTextValidChanged(valid: Boolean) {
                identifyValid = valid
                setSubmitButtonState(btn_submit, mobileValid && identifyValid)
            }
        })
        findViewById<SeniorEditText>(R.id.et_identify).setIdentifyClickListener(object : SeniorEditText.IdentifyClickListener {
            override fun onIdentifyClick() {
                // The code is requested only if checkMobile accepts the current number.
                if (checkMobile(et_mobile.text)) {
                    mPresenter.sendSmsCode(et_mobile.text)
                }
            }
        })
        findViewById<CustomButton>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If no user is stored, the click does nothing. The !! on userid and isfrom throws
                // if either is null.
                if (checkMobile(et_mobile.text) && checkIdentifyCode(et_identify.text)) {
                    val userInfo = App.userInfoPref
                    userInfo?.let {
                        mPresenter.bindMobile(it.userid!!, et_mobile.text, et_identify.text, it.isfrom!!) //绑定手机号
                    }
                }
            }
        })
    }

    override fun loadData() {}

    override fun onMobileBound(content: String) {
        // Posts the CacheConstants object itself as the event before the per-action handling.
        EventBus.post(CacheConstants)
        when (action) {
            PageType.BIND_MOBILE -> {
                showWarningDialog(content)
            }
            PageType.GET_REWARD -> {
                val userInfo = App.userInfoPref
                // The mobile number is checked here because receiveGift needs it.
                if (userInfo == null || userInfo.userid == null || userInfo.mobile == null) {
                    showWarningDialog("当前用户信息异常，请重新登录。")
                } else {
                    // The cast throws if "data_bean" is missing. A gift with no gifts_goods_id is
                    // still requested, with an empty id.
                    val goodsItem = intent.getSerializableExtra("data_bean") as GiftListBean.GoodsItem //领取奖品
                    goodsItem.gifts_goods_id?.let {
                        mPresenter.receiveGift(userInfo.userid!!, it, userInfo.mobile!!)
                    } ?: mPresenter.receiveGift(userInfo.userid!!, "", userInfo.mobile!!)
                }
            }
            else -> {
            }
        }
    }

    override fun onGiftReceived() {
        // Posts RouteConstants and then closes the screen.
        EventBus.post(RouteConstants)
        finish()
    }

    private fun showWarningDialog(warn: String) {
        // The dialog's only button dismisses it and finishes the activity, so every warning ends
        // the screen, including the success message after binding.
        showDialog(getString(R.string.warn_tip), warn, "好的", DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
            finish()
        })
    }

    override fun onCountdownStart() {
        // Marks the countdown as running and locks the code button until showCountdown reaches zero.
        countingDown = true
        et_identify.setIdentifyBtnEnable(false)
    }

    override fun showCountdown(countDown: Long) {
        // At zero or below the flag is cleared and the button is enabled again while the mobile is
        // valid.
        if (countDown <= 0) {
            countingDown = false
            et_identify.setIdentifyBtnEnable(mobileValid)
        }
        // The text is updated for every value, including the final zero or negative one.
        et_identify.setIdentifyText(countDown)
    }

    override fun onDestroy() {
        // Detaches the presenter before the base class tears down the activity.
        mPresenter.detachView()
        super.onDestroy()
    }
}
