/*
 * Drives a registration and password-reset screen: it requests a verification code, submits the
 * registration, and runs a resend countdown. Each network call is subscribed through addDisposable
 * and reports back to the attached view, which may be null. The countdown is kept in its own field
 * instead, so detachView can stop it through onDestroy. A code request that succeeds starts a
 * 60-second countdown.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CollectView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.LoginModel
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.net.analytics.AnalyticsManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RegisterPresenter : BasePresenter<CollectView.View2>() {
	/**
	 * LoginModel is built only on first access through the loginModel getter, which reads this
	 * lazy value.
	 */
	private val loginModelLazy = lazy { LoginModel() }
	/**
	 * Only the subscription from the latest startCountdown call is stored here, so onDestroy can
	 * dispose it.
	 */
	private var countdownDisposable: Disposable? = null

	fun sendVerificationCode(mobilePhone: String) {
		checkViewAttached()
		view?.showToast("正在获取验证码...")
		addDisposable(
				loginModel.sendVerifyCode(mobilePhone)
						.subscribe({ model ->
							view?.apply {
								hideLoading()
								if (model.code != CommonCodes.SUCCESS) {
									model.msg?.let { showMessage(it, model.code) }
								} else {
									showMessage("验证码已发送", model.code)
									// The view is notified before the first tick, because
									// intervalRange in startCountdown emits with zero initial
									// delay.
									onCountdownStart()
									startCountdown(60)
								}
							}
						}, { err ->
							view?.apply {
								hideLoading()
								showMessage(NetErrors.handleException(err), NetErrors.errorCode)
							}
						})
		)
	}

	fun register(mobile: String, password: String, passwordConfirm: String, msgCode: String, isFromResetPassword:Boolean) {
		checkViewAttached()

		// takeIf yields the password only when it differs from the confirmation, and the return
		// inside run leaves register before any request is sent.
		password.takeIf { it != passwordConfirm }?.run {
			view?.apply {
				hideLoading()
				showMessage("您输入的两次密码不一致", 10000)
			}
			return
		}

		view?.showToast("正在注册...")
		addDisposable(
				loginModel.register(mobile, password, passwordConfirm, msgCode)
						.subscribe({ model ->
							view?.apply {
								hideLoading()
								if (model.code != CommonCodes.SUCCESS) {
									model.msg?.let { showMessage(it, model.code) }
								} else {
									model.data?.run {
										// A success response that lacks data or a token shows
										// nothing and leaves the screen open.
										token?.let {
											if(isFromResetPassword)
												showMessage("修改密码成功", model.code)
											else {
												showMessage("注册成功", model.code)
												AnalyticsManager.getInstance().registerUser()
											}
											// this is model.data, passed along with the token and
											// the entered mobile number.
											UserRepository.login(this, it, mobile)
											finish()
										}
									}
								}
							}
						}, { err ->
							view?.apply {
								hideLoading()
								showMessage(NetErrors.handleException(err), NetErrors.errorCode)
							}
						})
		)
	}

	// Emits the remaining seconds once per second, down to 0
	fun startCountdown(seconds: Long) {
		checkViewAttached()
		// With seconds = 60, intervalRange emits 0 through 60, one value per second starting at
		// once, so showCountdown gets 60, 59, …, 0, and doOnComplete repeats 0 at the end.
		countdownDisposable = Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext { view?.showCountdown(seconds - it) }
				.doOnComplete { view?.showCountdown(0) }
				.subscribe {}
	}

	override fun detachView() {
		super.detachView()
		// Stops the countdown so it does not keep ticking after the view has gone.
		onDestroy()
	}

	fun onDestroy() {
		countdownDisposable?.takeIf { !it.isDisposed }?.run {
			dispose()
			countdownDisposable = null
		}
	}

	private val loginModel: LoginModel
		get() = loginModelLazy.value
}
