/*
 * Backs the account screen with three separate flows, each running a request and reporting through
 * the view. loadUserInfo copies fresh fields into the cached user held in App.userInfoPref.
 * loadAppVersion fetches version data once and keeps it in versionData, which share then reads, so
 * sharing has an effect only after a successful load. bindWechat sends the user ID and code and
 * reports the nickname that comes back.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.AccountView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.model.LoginModel
import com.lantavel.mfstudy.model.MiscRepository
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.model.bean.BindWechatBean
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.model.bean.UserInfoBean
import com.tencent.tauth.IUiListener
import io.reactivex.functions.Consumer

/**
 * Presenter for the account screen: user info refresh, version data reused for sharing, and WeChat
 * binding, all reported through AccountView.View2.
 */
class ProfilePresenter : BasePresenter<AccountView.View2>() {

    private val userModel: UserRepository by lazy {
        UserRepository()
    }
    private val loginModel: LoginModel by lazy {
        LoginModel()
    }
    private val settingsModel: MiscRepository by lazy {
        MiscRepository()
    }

    /**
     * Set only when loadAppVersion gets a success code, and then to it.data, which may itself be
     * null. It stays null after errors, so a later call requests again.
     */
    private var versionData: AppVersionBean.DataBean? = null


    fun loadUserInfo() {
        checkViewAttached()
        view?.showLoading("")
        addDisposable(userModel.getUserInfo().subscribe(Consumer {
            view?.let { view ->
                view.hideLoading()
                val status = it.code
                // The cache is updated only when the code is success, data is non-null and
                // App.userInfoPref is non-null. Otherwise the view gets only hideLoading, with no
                // showProgress.
                if (status == CommonCodes.SUCCESS) {
                    it.data?.let { bean ->
                        (App.userInfoPref)?.let { user ->
                            user.wechat_nickname = bean.wechat_nickname
                            // An empty or null avatar keeps the cached one. The other fields are
                            // copied as they come.
                            if (!TextUtils.isEmpty(bean.avatar)) {
                                user.avatar = bean.avatar!!
                            }
                            user.is_bind_wx = bean.is_bind_wx
                            user.username = bean.username
                            user.nickname = bean.nickname
                            user.mobile = bean.mobile
                            user.sex = bean.sex
                            // The changed object is assigned back to App.userInfoPref after all
                            // fields are set.
                            App.userInfoPref = user
                            view.showProgress()
                        }
                    }
                }
            }
        }, Consumer {
            // Errors here only end the loading state and show no message.
            view?.let { view ->
                view.hideLoading()
            }
        }))
    }


    //拉取版本信息
    fun loadAppVersion() {
        // Once versionData is set, no request is made and the view gets hideProgress directly, the
        // same as after a successful fetch.
        if (versionData == null) {
            checkViewAttached()
            view?.showLoading("")
            addDisposable(settingsModel.getAppVersion()
                    .subscribe(Consumer {
                        view?.let { view ->
                            view.hideLoading()
                            val status = it.code
                            if (status != CommonCodes.SUCCESS) {
                                it.msg?.let { msg ->
                                    view.showMessage(msg, status)
                                }
                            } else {
                                //仅仅将版本信息存储
                                versionData = it.data

                                view.hideProgress()
                            }
                        }
                    }, Consumer {
                        view?.let { view ->
                            view.hideLoading()
                            view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        }
                    }))
        } else {
            view?.hideProgress()
        }
    }

    //调起分享
    fun share(activity: Activity, channel: ShareChannel, listener: IUiListener) {
        // While versionData is null, nothing happens, not even a message.
        versionData?.let {
            // Missing fields default to "". Only an empty share URL blocks sharing; an empty
            // title, subtitle or logo URL is still passed on.
            val shareURL = it.share_url ?: ""
            val title = it.share_title ?: ""
            val sub_title = it.share_sub_title ?: ""
            if (!TextUtils.isEmpty(shareURL)) {
                val imgURL = it.share_logo ?: ""
                // The thumbnail bitmap is decoded from the app's logo resource on every call.
                val thumb = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
                ShareHelper.getInstance().share(activity, channel, title, sub_title, imgURL, thumb, shareURL, listener)
            } else {
                // Shown when the stored version data has no share URL.
                view?.showMessage("分享参数异常", CommonCodes.ERROR)
            }
        }
    }


    //绑定微信
    fun bindWechat(userID: String, code: String) {
        checkViewAttached()
        view?.showLoading("")
        addDisposable(loginModel.bindWechat(userID, code).subscribe(io.reactivex.functions.Consumer {
            view?.let { view ->
                view.hideLoading()
                val status = it.code
                // A non-success code with a null msg leaves the view with only hideLoading.
                if (status == CommonCodes.SUCCESS) {
                    view.showMessage("绑定成功", status)
                    // The nickname is null when the response has no data or no nickname.
                    view.onWechatBound(it.data?.wechat_nickname)
                } else {
                    it.msg?.let { msg ->
                        view.showMessage(msg, status)
                    }
                }
            }
        }, io.reactivex.functions.Consumer {
            view?.let { view ->
                view.hideLoading()
                view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
            }
        }))
    }


}
