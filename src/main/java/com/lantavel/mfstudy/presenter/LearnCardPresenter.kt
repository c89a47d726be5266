/*
 * Drives a card screen with two requests: sendCode asks for a verification code and on success
 * starts a 60-second countdown, and bindCard activates a card and then calls onCardBound. Request
 * subscriptions join the base composite, but the countdown keeps its own Disposable, so detachView
 * also cancels it. bindCard, sendCode and startCountdown throw if no view is attached.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.ListRefreshView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CardModel
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LearnCardPresenter : BasePresenter<ListRefreshView.View2>() {

    private val learnCardModel: CardModel by lazy {
        CardModel()
    }

    fun bindCard(userID: String, mobile: String, name: String?, cardCode: String) {
        checkViewAttached()
        getView()?.showLoading(null)

        // A thrown error becomes text through NetErrors.handleException and is shown with
        // NetErrors.errorCode. A non-success reply shows the server msg, or nothing if msg is
        // null.
        val disposable = learnCardModel.activateCard(userID, mobile, name, cardCode)
                .subscribe({ bean ->
                    getView()?.apply {
                        hideLoading()
                        val msgCode = bean.code
                        if (msgCode != CommonCodes.SUCCESS) {
                            bean.msg?.let { showMessage(it, msgCode) }
                        } else {
                            showMessage("绑定成功", msgCode)
                            onCardBound()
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


    fun sendCode(userID: String, mobilePhone: String) {
        checkViewAttached()
        getView()?.showLoading("正在获取验证码...")
        val disposable = learnCardModel.submitOrder(userID, mobilePhone)
                .subscribe({ reply ->
                    getView()?.apply {
                        hideLoading()
                        val resultCode = reply.code
                        if (resultCode != CommonCodes.SUCCESS) {
                            reply.msg?.let { showMessage(it, resultCode) }
                        } else {
                            showMessage("验证码已发送", resultCode)
                            onCountdownStart()
                            // onCountdownStart runs before the timer is subscribed, so it always
                            // precedes every showCountdown call.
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

    private var countdownDisposable: Disposable? = null

    // 每秒回调一次剩余秒数，结束时回调 0
    fun startCountdown(seconds: Long) {
        checkViewAttached()
        // For seconds = 60, intervalRange emits l = 0..60, one per second, with no initial delay.
        // The view therefore sees 60, 59, ..., 0, and then doOnComplete sends 0 once more. Ticks
        // are timed on a new thread and delivered on the Android main thread, and the empty
        // consumer exists only to start the stream.
        countdownDisposable = Observable.intervalRange(0L, seconds + 1, 0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(io.reactivex.functions.Consumer<Long> { l ->
                    getView()?.showCountdown(seconds - l)
                })
                .doOnComplete(io.reactivex.functions.Action {
                    getView()?.showCountdown(0)
                })
                .subscribe(io.reactivex.functions.Consumer<Long> { })
    }

    fun cancelCountdown() {
        countdownDisposable?.apply {
            // Only a live subscription is disposed and cleared; a reference that already reports
            // isDisposed is left as it is.
            if (!isDisposed) {
                dispose()
                countdownDisposable = null
            }
        }
    }

    override fun detachView() {
        // super runs first, so the view is already null and any tick still queued reaches no view.
        super.detachView()
        cancelCountdown()
    }
}
