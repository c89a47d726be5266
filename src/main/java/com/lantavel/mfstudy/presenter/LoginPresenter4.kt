/*
 * Runs three server calls for the attached view. sendSmsCode requests an SMS code and starts a
 * 60-second countdown, bindMobile binds a phone number and updates the locally saved user info,
 * and receiveGift exchanges a gift. Each call shows loading and hides it on both success and
 * error, and thrown errors go through NetErrors to showMessage. Request subscriptions join the
 * base composite, while the countdown is tracked in its own field and cancelled in detachView.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.callback.VideoPlayCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.GiftModel
import com.lantavel.mfstudy.model.LoginModel
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LoginPresenter4 : BasePresenter<VideoPlayCallback.Callback>() {
    private val loginModel by lazy {
        LoginModel()
    }

    private val giftModel by lazy {
        GiftModel()
    }

    fun sendSmsCode(mobilePhone: String) {
        checkViewAttached()
        getView()?.showLoading("正在获取验证码...")
        // A non-success code shows the server msg, or nothing if it is null. Only a success starts
        // the countdown, so a failed send leaves any running countdown untouched.
        val disposable = loginModel.sendVerifyCode(mobilePhone)
                .subscribe({ reply ->
                    getView()?.apply {
                        hideLoading()
                        val resultCode = reply.code
                        if (resultCode != CommonCodes.SUCCESS) {
                            reply.msg?.let { showMessage(it, resultCode) }
                        } else {
                            showMessage("短信已发送，请查收", resultCode)
                            onCountdownStart()
                            // Starts a new countdown; any running one is cancelled first.
                            startCountdown(60)
                        }
                    }
                }, { e ->
                    run {
                        getView()?.apply {
                            hideLoading()
                            val throwableMessage = NetErrors.handleException(e)
                            showMessage(throwableMessage, NetErrors.errorCode)
                        }
                    }
                })

        addDisposable(disposable)
    }

    fun bindMobile(userID: String, mobile: String, code: String, isfrom: String) {
        checkViewAttached()
        getView()?.showLoading("正在绑定...")

        val disposable = loginModel.bindAccount(userID, mobile, code, isfrom)
                .subscribe({ bean ->
                    getView()?.apply {
                        hideLoading()
                        val resultCode = bean.code
                        val msg = bean.msg
                        // The local user record changes only on a success code and only when
                        // App.userInfoPref yields an object. mobile comes from the request
                        // argument, not from the reply, and is_binding is set to "1" before the
                        // record is passed to App.saveUserInfo.
                        if (resultCode == CommonCodes.SUCCESS) {
                            //绑定手机成功，更新本地保存的用户信息
                            val userInfo = App.userInfoPref
                            // If userInfoPref is null, neither the save nor onMobileBound happens,
                            // so the view gets no success callback.
                            userInfo?.apply {
                                this.mobile = mobile
                                this.is_binding = "1"
                                App.saveUserInfo(this)
                                // On success the server msg goes to onMobileBound, not showMessage; a null
                                // msg skips it.
                                msg?.let { onMobileBound(it) }
                            }
                        } else {
                            msg?.let { showMessage(it, resultCode) }
                        }
                    }
                }, { e ->
                    run {
                        getView()?.apply {
                            hideLoading()
                            val throwableMessage = NetErrors.handleException(e)
                            showMessage(throwableMessage, NetErrors.errorCode)
                        }
                    }
                })
        addDisposable(disposable)
    }

    fun receiveGift(userID: String, giftsGoodsID: String, mobile: String) {
        checkViewAttached()

        getView()?.showLoading(null)

        val disposable = giftModel.exchangeGift(userID, giftsGoodsID, mobile)
                .subscribe({ bean ->
                    getView()?.apply {
                        hideLoading()
                        val msgCode = bean.code
                        if (msgCode != CommonCodes.SUCCESS) {
                            bean.msg?.let { showMessage(it, msgCode) }
                        } else {
                            // Only success triggers onGiftReceived; a failure with a null msg gives the
                            // user no feedback.
                            onGiftReceived()
                        }
                    }
                }, { e ->
                    run {
                        getView()?.apply {
                            hideLoading()
                            val throwableMessage = NetErrors.handleException(e)
                            showMessage(throwableMessage, NetErrors.errorCode)
                        }
                    }
                })
        addDisposable(disposable)
    }


    /**
     * Kept outside the base composite so cancelCountdown or detachView can stop the timer on its
     * own.
     */
    private var countdownDisposable: Disposable? = null

    // 每秒回调一次剩余秒数，结束时回调 0
    fun startCountdown(seconds: Long) {
        checkViewAttached()
        // Because of this cancel, repeated sends restart the timer at the full count instead of
        // leaving two timers that both call showCountdown.
        cancelCountdown()
        // For seconds = 60, intervalRange emits l = 0..60 once a second with no initial delay, so
        // the view sees 60, 59, ..., 1, 0. Ticks are timed on a new thread and delivered on the
        // Android main thread, and the empty consumer only subscribes.
        countdownDisposable = Observable.intervalRange(0L, seconds + 1, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(io.reactivex.functions.Consumer<Long> { l ->
                    getView()?.showCountdown(seconds - l)
                })
                .doOnComplete(io.reactivex.functions.Action {
                    // Runs on completion, so showCountdown(0) arrives twice: from the final tick and
                    // from here.
                    getView()?.showCountdown(0)
                })
                .subscribe(io.reactivex.functions.Consumer<Long> { })
    }

    fun cancelCountdown() {
        countdownDisposable?.apply {
            // Disposal and nulling happen only for a live subscription; a reference that already
            // reports isDisposed stays in the field.
            if (!isDisposed) {
                dispose()
                countdownDisposable = null
            }
        }
    }

    override fun detachView() {
        // super runs first, so the view is already null when the timer is cancelled and a queued
        // tick cannot reach it.
        super.detachView()
        cancelCountdown()
    }
}
