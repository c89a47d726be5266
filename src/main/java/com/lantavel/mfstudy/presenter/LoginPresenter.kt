/*
 * Sends an SMS verification code and, once the send succeeds, runs a per-second countdown that the
 * view displays. The request subscription goes to addDisposable. The countdown subscription is
 * kept in its own field so isViewAttached can dispose of it. detachView calls isViewAttached after
 * the base detach, so a running countdown stops when the view leaves.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CountdownView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.LoginModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoginPresenter : BasePresenter<CountdownView.View2>() {

    private val loginModel: LoginModel by lazy { LoginModel() }

    /**
     * Held apart from addDisposable so the countdown can be cancelled on its own; it is set back
     * to null after disposal.
     */
    private var countdownDisposable: Disposable? = null

    fun sendSmsCode(mobilePhone: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = loginModel.sendVerifyCode(mobilePhone)
                .subscribe({
                    view?.apply {
                        hideLoading()
                        val code = it.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                showMessage("短信已发送，请查收", code)
                                // onCountdownStart runs before the countdown starts, so the view
                                // hears of it before the first tick.
                                onCountdownStart()
                                startCountdown(60)
                            }
                            else -> {
                                it.msg?.apply {
                                    showMessage(this, code!!)
                                }
                            }
                        }
                    }
                }, {
                    view?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    fun startCountdown(count: Long) {
        checkViewAttached()
        // intervalRange emits 0 through count, the first at once and then one per second, so for
        // count 60 showCountdown gets 60, 59, … 0 over 60 seconds, and doOnComplete then shows 0
        // once more. Ticks are handled on the Android main thread.
        countdownDisposable = Observable.intervalRange(0, count + 1, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    view?.apply {
                        showCountdown(count - it)
                    }
                }
                .doOnComplete {
                    view?.apply {
                        showCountdown(0)
                    }
                }
                .subscribe { }
    }

    override fun detachView() {
        super.detachView()
        isViewAttached()
    }

    /**
     * A null field or an already disposed subscription is left untouched; only a live countdown is
     * disposed and cleared.
     */
    fun isViewAttached() {
        countdownDisposable?.apply {
            if (!isDisposed) {
                dispose()
                countdownDisposable = null
            }
        }
    }
}
