/*
 * Handles profile requests and the local login session. Instance methods return Observables from
 * ApiManager.service composed with SchedulerProvider.ioToMain(). The companion SessionHelper
 * changes shared app-wide state: App.userInfoPref, ApiManager.token, web view setup, the launcher
 * badge, EventBus login/logout events and analytics. login stores the user and token before
 * posting LoginEvent, then saves the account string in a background task. logout resets those
 * fields and clears web view cookies.
 */
package com.lantavel.mfstudy.model

import android.text.TextUtils
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.event.LogoutEvent
import com.lantavel.mfstudy.library_common.util.ThreadUtils
import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.bean.EditUserInfoBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.model.bean.UserInfoBean
import com.lantavel.mfstudy.net.analytics.AnalyticsManager
import com.lantavel.mfstudy.net.ApiManager
import com.tencent.smtt.sdk.CookieManager

import io.reactivex.Observable
import io.reactivex.Observer
import me.leolin.shortcutbadger.ShortcutBadger

class UserRepository : BaseModel() {

    fun getUserInfo(): Observable<UserInfoBean> {
        return ApiManager.service.getUserInfo().compose(SchedulerProvider.ioToMain())
    }

    /**
     * Sends only one field per request, checked in the order nickname, avatar, signature, and
     * TextUtils.isEmpty treats null and "" alike. For example, ("", "a.png", "hi") sends only the
     * avatar, and the signature is dropped. If all three are empty, ErrorObservable is returned
     * and fails with IllegalArgumentException.
     */
    fun updateUserInfo(nickname: String?, avatar: String?, signature: String?): Observable<EditUserInfoBean> {
        if (!TextUtils.isEmpty(nickname)) {
            return ApiManager.service.editUserInfo(nickname, null, null)
                    .compose(SchedulerProvider.ioToMain())
        }
        if (!TextUtils.isEmpty(avatar)) {
            return ApiManager.service.editUserInfo(null, avatar, null)
                    .compose(SchedulerProvider.ioToMain())
        }
        if (!TextUtils.isEmpty(signature)) {
            return ApiManager.service.editUserInfo(null, null, signature)
                    .compose(SchedulerProvider.ioToMain())
        }
        return ErrorObservable().compose(SchedulerProvider.ioToMain())
    }

    fun bindDevice(deviceID: String): Observable<EmptyBean> {
        // The platform is always sent as the fixed string "android" alongside the device ID.
        return ApiManager.service.updateDeviceInfo(deviceID, "android")
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * A companion object, so login and logout are called on the class without a repository
     * instance.
     */
    companion object SessionHelper {

        fun login(userInfo: LoginBean.DataBean, token: String, extra: String?) {
            ShortcutBadger.removeCount(App.context)
            App.userInfoPref = userInfo
            // The token is set before initWebView and the LoginEvent post, so anything they
            // trigger that reads ApiManager.token sees the new value.
            ApiManager.token = token
            App.initWebView()
            EventBus.post(LoginEvent())//登录事件
            //事件收集用
            val userName = if (userInfo.nickname != null)
                userInfo.nickname!!
            else
                userInfo.username
            val userID = if (userInfo.userid != null) userInfo.userid!! else ""
            AnalyticsManager.getInstance().updateUserAccount(
                    userName,
                    userID
            )
            // The account string is written off the calling thread, so login returns before it is
            // saved.
            ThreadUtils.runInBackground(LoginCacheTask(extra))
        }

        fun logout() {
            ShortcutBadger.removeCount(App.context)
            App.userInfoPref = null
            // The token is reset before LogoutEvent is posted, so listeners that read it see the
            // cleared value.
            ApiManager.token = ""
            App.initPush()
            //清除webview cookie信息
            CookieManager.getInstance().removeAllCookie()
            EventBus.post(LogoutEvent())
            AnalyticsManager.getInstance().clearUserAccount()
        }

        /**
         * A null or empty account removes the stored "account" entry instead of saving an empty
         * value; otherwise the entry is overwritten.
         */
        private class LoginCacheTask(private val account: String?) : Runnable {

            override fun run() {
                if (TextUtils.isEmpty(account)) {
                    PreferenceDelegate.remove("account")
                } else {
                    PreferenceDelegate.put("account", account!!)
                }
            }
        }

    }

    /**
     * The fallback used by updateUserInfo when no field is given. It emits no item and reports the
     * error to the subscriber.
     */
    private class ErrorObservable : Observable<EditUserInfoBean>() {
        override fun subscribeActual(observer: Observer<in EditUserInfoBean>?) {
            observer?.onError(IllegalArgumentException())
        }
    }
}
