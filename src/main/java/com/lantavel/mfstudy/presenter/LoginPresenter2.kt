/*
 * Drives the login screen. Each login method sends its credentials through LoginModel and then
 * hides the loading state. On a success code with a token, it records the session with
 * UserRepository.login and finishes the view; on any other code, it shows the server message.
 * NetErrors turns request failures into text. Request subscriptions go to addDisposable, but the
 * countdown subscription stays in its own field so cancelCountdown and detachView can stop it.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.callback.LoginView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.LoginModel
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.LoginBean

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 登录 presenter
 */
class LoginPresenter2 : BasePresenter<LoginView.View2>() {
    private val loginModel by lazy {
        LoginModel()
    }
    private val userModel by lazy {
        UserRepository()
    }
    /**
     * 倒计时订阅，用于取消倒计时
     */
    private var disposable: Disposable? = null

    /**
     * 账号密码登录
     * @param account 账号
     * @param password 密码
     */
    fun loginByPassword(account: String, password: String) {
        // Checked before the request starts. The view?. calls in the callbacks still cover a view
        // detached while the request is in flight.
        checkViewAttached()
        view?.showLoading("登录中...")
        val disposable = loginModel
                .loginByPassword(account, password)
                .subscribe(Consumer<LoginBean> { loginBean ->
                    view?.apply {
                        hideLoading()
                        val code = loginBean.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                // A success code without data or token does nothing more: loading
                                // is hidden and no message appears.
                                loginBean.data?.token?.let {
                                    showMessage("登录成功", code)
                                    // The account the user typed is stored with the returned data
                                    // and token.
                                    UserRepository.login(loginBean.data!!, it, account)
                                    finish()
                                }
                            }
                            else -> loginBean.msg?.let { showMessage(it, code) }
                        }
                    }
                }, Consumer<Throwable> {
                    view?.apply {
                        hideLoading()
                        // The code comes from NetErrors.errorCode, since a failed request has no
                        // response code.
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * 使用手机号+验证码登录
     * @param mobilePhone 手机号
     * @param code 验证码
     */
    fun loginByPhoneCode(mobilePhone: String, code: String) {
        checkViewAttached()
        view?.showLoading("登录中...")
        val disposable = loginModel
                .loginByCode(mobilePhone, code)
                .subscribe(Consumer<LoginBean> { loginBean ->
                    view?.apply {
                        hideLoading()
                        val resultCode = loginBean.code
                        when (resultCode) {
                            CommonCodes.SUCCESS -> {
                                loginBean.data?.token?.let {
                                    showMessage("登录成功", resultCode)
                                    // Here the phone number takes the place of the account.
                                    UserRepository.login(loginBean.data!!, it, mobilePhone)
                                    finish()
                                }
                            }
                            else -> loginBean.msg?.let { showMessage(it, resultCode) }
                        }
                    }
                }, Consumer<Throwable> {
                    view?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * 授权码登录
     * @param code 授权码
     */
    fun loginByAuthCode(code: String) {
        checkViewAttached()
        view?.showLoading("登录中...")
        val disposable = loginModel
                .loginByWechat(code)
                .subscribe(Consumer<LoginBean> { loginBean ->
                    view?.apply {
                        hideLoading()
                        val resultCode = loginBean.code
                        when (resultCode) {
                            CommonCodes.SUCCESS -> {
                                loginBean.data?.token?.let {
                                    val data = loginBean.data!!
                                    // Only accounts with a bound mobile are logged in at once.
                                    // Otherwise the data and token go to showLoginResult, and no
                                    // session is stored in this method.
                                    if (data.isBindMobile) {
                                        showMessage("登录成功", resultCode)
                                        // null because this flow has no account or phone string to
                                        // record.
                                        UserRepository.login(loginBean.data!!, it, null)
                                        finish()
                                    } else {
                                        showLoginResult(data,it)
                                    }
                                }
                            }
                            else -> loginBean.msg?.let { showMessage(it, resultCode) }
                        }
                    }
                }, Consumer<Throwable> {
                    view?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * Sends the id returned by App.initAliHa only when it is non-null. Both success and failure
     * are ignored, and unlike the other methods it does not check for an attached view.
     */
    fun bindDevice(){
        val deviceId = App.initAliHa()
        deviceId?.let {
            val disposable = userModel.bindDevice(deviceId)
                    .subscribe(Consumer<EmptyBean> {},Consumer<Throwable>{})
            addDisposable(disposable)
        }

    }

    /**
     * 发送验证码
     * @param mobilePhone 手机号码
     */
    fun sendVerifyCode(mobilePhone: String) {
        checkViewAttached()
        view?.showLoading("正在获取验证码...")
        val disposable = loginModel
                .sendVerifyCode(mobilePhone)
                .subscribe(Consumer<EmptyBean> { bean ->
                    view?.apply {
                        hideLoading()
                        val code = bean.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                showMessage("验证码已发送", code)
                                // After the code is sent the view's onCountdownStart is called before
                                // the 60 second countdown starts.
                                onCountdownStart()
                                startCountdown(60)
                            }
                            else -> bean.msg?.let { showMessage(it, code) }
                        }
                    }
                }, Consumer<Throwable> {
                    view?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * 开始倒计时
     * @param seconds 时间（秒）
     */
    fun startCountdown(seconds: Long) {
        checkViewAttached()
        // intervalRange emits seconds + 1 values, 0 to seconds, one per second starting at once.
        // For 60, the view sees 60, 59, … 0, and then doOnComplete shows 0 a second time. Ticks
        // run on io and are delivered on the main thread.
        disposable = Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ t -> view?.showCountdown(seconds - t) })
                .doOnComplete({ view?.showCountdown(0L) })
                .subscribe(Consumer<Long> {})
    }

    /**
     * 取消倒计时
     */
    fun cancelCountdown() {
        disposable?.apply {
            // The field is cleared after disposal, so later calls do nothing. A subscription that
            // is already disposed stays in the field.
            if (!isDisposed) {
                dispose()
                disposable = null
            }
        }
    }

    override fun detachView() {
        super.detachView()
        // The countdown is not passed to addDisposable, so it has to be stopped here or it would
        // keep ticking after the view is detached.
        cancelCountdown()
    }
}
