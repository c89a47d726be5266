/*
 * Binds a learn card to the logged-in user. Each input field reports its validity through a
 * listener that sets a flag, and the submit button is enabled only while the mobile, identify and
 * code flags are all true. loadData decides whether an identify code is needed: a stored mobile
 * locks the mobile field, hides the identify field and presets its flag. The presenter, attached
 * in initViews and detached in onDestroy, receives sendCode and bindCard requests and calls back
 * onCountdownStart, showCountdown and onCardBound.
 */
package com.lantavel.mfstudy.ui.activity

import android.text.TextUtils
import android.view.View
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ListRefreshView
import com.lantavel.mfstudy.event.AppConstants
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.presenter.LearnCardPresenter
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_bind_learn_card.*

class BindLearnCardActivity : PhoneIdentifyBaseActivity(), ListRefreshView.View2 {
  override fun getLayoutId(): Int = R.layout.activity_bind_learn_card

  // Each validity flag is written only by its own field's listener (or by loadData for
  // identifyValid), and all three are combined to set the submit button state.
  private var mobileValid: Boolean = false

  private var identifyValid: Boolean = false

  private var codeValid: Boolean = false

  // Set to false by loadData when a mobile is already stored, which makes submit skip the
  // identify-code check.
  private var mobileEditable: Boolean = true

  // True from onCountdownStart until showCountdown gets zero or less; while it is set, mobile
  // edits cannot re-enable the identify button.
  private var countingDown: Boolean = false

  private val mPresenter by lazy { LearnCardPresenter() }

  override fun initViews() {
    mPresenter.setView(this)

    initData()
  }

  private fun initData() {
    title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
      override fun onLeftClick() {
        finish()
      }

      override fun onRightClick() {
      }

    })
    et_mobile.setTextChangeListener(object : SeniorEditText.TextChangeListener {
      override fun onTextValidChanged(valid: Boolean) {
        mobileValid = valid
        setSubmitButtonState(btn_submit, mobileValid && identifyValid && codeValid)

        // An invalid mobile always disables the identify button, even during a countdown; a valid
        // one re-enables it only when no countdown is running.
        if (!mobileValid) {
          et_identify.setIdentifyBtnEnable(false)
        } else if (!countingDown) {
          et_identify.setIdentifyBtnEnable(mobileValid)
        }
      }

    })
    et_identify.setTextChangeListener(object : SeniorEditText.TextChangeListener {
      override fun onTextValidChanged(valid: Boolean) {
        identifyValid = valid
        setSubmitButtonState(btn_submit, mobileValid && identifyValid && codeValid)
      }

    })
    et_identify.setIdentifyClickListener(object : SeniorEditText.IdentifyClickListener {
      override fun onIdentifyClick() {
        // A code is requested only when the mobile passes checkMobile and a non-empty user id is
        // stored; without a user id the login tip is shown.
        if (checkMobile(et_mobile.getText())) {
          val userInfo = App.userInfoPref
          val userId = userInfo?.userid
          if (!TextUtils.isEmpty(userId)) {
            mPresenter.sendCode(userId!!, et_mobile.getText())
          } else {
            showLoginTip()
          }
        }
      }

    })
    et_code.setTextChangeListener(object : SeniorEditText.TextChangeListener {
      override fun onTextValidChanged(valid: Boolean) {
        codeValid = valid
        setSubmitButtonState(btn_submit, mobileValid && identifyValid && codeValid)
      }

    })
    btn_submit.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View?) {
        if (!checkMobile(et_mobile.getText())) return

        // The identify code is only checked while the mobile number can still be edited
        if (mobileEditable) {
          if (!checkIdentifyCode(et_identify.getText())) return
        }

        if (TextUtils.isEmpty(et_code.getText())) {
          showToast(getString(R.string.hint_input_code))
          return
        }

        val userInfo = App.userInfoPref
        val userId = userInfo?.userid

        if (!TextUtils.isEmpty(userId)) {
          // Empty identify text, as when the field is hidden for a stored mobile, is passed to
          // bindCard as null.
          if (TextUtils.isEmpty(et_identify.getText())) {
            mPresenter.bindCard(userId!!, et_mobile.getText(), null, et_code.getText())
          } else {
            mPresenter.bindCard(userId!!, et_mobile.getText(), et_identify.getText(), et_code.getText())
          }
        } else {
          showLoginTip()
        }
      }

    })
  }

  override fun loadData() {
    val userInfo = App.userInfoPref
    val phone = userInfo?.mobile
    // For example, with a stored mobile, identifyValid is preset to true, so the submit button
    // then depends only on the mobile and code flags.
    if (!TextUtils.isEmpty(phone)) {
      // A bound mobile number needs no identify code
      et_identify.visibility = View.GONE
      identifyValid = true
      mobileEditable = false
      et_mobile.setEnable(false)
      et_mobile.setText(phone)
    } else {
      et_identify.visibility = View.VISIBLE
      identifyValid = false
      mobileEditable = true
      et_mobile.setEnable(true)
    }
  }

  override fun onCountdownStart() {
    countingDown = true
    et_identify.setIdentifyBtnEnable(false)
  }

  override fun showCountdown(seconds: Long) {
    // A count of zero or less ends the countdown and enables the identify button again while the
    // mobile is valid.
    if (seconds <= 0) {
      countingDown = false
      et_identify.setIdentifyBtnEnable(mobileValid)
    }
    et_identify.setIdentifyText(seconds)

  }

  override fun onCardBound() {
    // The fields are cleared and an event is posted before the screen closes.
    et_identify.setText("")
    et_code.setText("")

    EventBus.post(AppConstants)
    finish()
  }

  override fun bindViews() {
  }

  override fun onDestroy() {
    // Releases the view set on the presenter in initViews before the activity is torn down.
    mPresenter.detachView()
    super.onDestroy()
  }
}
