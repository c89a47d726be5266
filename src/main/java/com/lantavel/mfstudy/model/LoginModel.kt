/*
 * Login, registration and account-binding calls. Password login, code login and register first put
 * their fields into a TreeMap and pass it to sign, and the result goes with the request. The other
 * methods forward their arguments directly.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.BindWechatBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable
import java.util.HashMap
import java.util.TreeMap

/**
 * Describe: 登陆模块data layer
 */
class LoginModel : BaseModel() {
    fun loginByPassword(account: String, password: String): Observable<LoginBean> {
        // TreeMap keeps keys in natural order, so sign always sees name before pwd, whatever the
        // insertion order.
        val data = TreeMap<String, String>()
        data["name"] = account
        data["pwd"] = password
        val sign = sign(data)
        return ApiManager.service.loginByPassword(sign, account, password)
                .compose(SchedulerProvider.ioToMain())
    }

    fun loginByCode(mobile: String, code: String): Observable<LoginBean> {
        // Keys sort as code, mobile, type; the "APP" signed here is the same literal sent below,
        // so signed and sent values agree.
        val data = TreeMap<String, String>()
        data["code"] = code
        data["mobile"] = mobile
        data["type"] = "APP"
        val sign = sign(data)
        // Unlike the other signed calls, the signature goes inside this params map under the key
        // "sign" rather than as its own argument.
        val params = HashMap<String, Any>()
        params.put("sign", sign)
        return ApiManager.service.loginByMobile(params, mobile, code, "APP")
                .compose(SchedulerProvider.ioToMain())
    }

    fun logout(): Observable<EmptyBean> {
        return ApiManager.service.logout()
                .compose(SchedulerProvider.ioToMain())
    }

    fun loginByWechat(code: String): Observable<LoginBean> {
        return ApiManager.service.loginWithWechat(code)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * isfrom is passed through unchanged; no value is checked here.
     */
    fun bindAccount(userID: String, mobile: String, code: String, isfrom: String): Observable<EmptyBean> {
        return ApiManager.service.bindMobile(userID, mobile, code, isfrom)
                .compose(SchedulerProvider.ioToMain())
    }

    fun bindWechat(userID: String, code: String): Observable<BindWechatBean> {
        return ApiManager.service.bindWechat(userID, code)
                .compose(SchedulerProvider.ioToMain())
    }

    fun register(mobile: String, password: String, password_confirm: String, code: String): Observable<LoginBean> {
        // Sorted, the signed keys are code, mobile, password, password_confirm; both passwords are
        // signed and sent, and nothing here checks that they match.
        val data = TreeMap<String, String>()
        data["mobile"] = mobile
        data["password"] = password
        data["password_confirm"] = password_confirm
        data["code"] = code
        val sign = sign(data)
        return ApiManager.service.register(sign, mobile, password, password_confirm, code)
                .compose(SchedulerProvider.ioToMain())
    }

    fun sendVerifyCode(mobile: String): Observable<EmptyBean> {
        return ApiManager.service.sendSmsCode(mobile)
                .compose(SchedulerProvider.ioToMain())
    }
}
