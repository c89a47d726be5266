package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.BindWechatBean
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2
import java.util.HashMap
import java.util.TreeMap

/**
 * Describe: 登陆模块data layer
 */
class LoginModel : BaseModel() {
    fun loginByPassword(account: String, password: String): h_2<LoginBean> {
        // A TreeMap keeps the keys sorted, so the order sign sees is fixed: name, then pwd.
        val data = TreeMap<String, String>()
        data["name"] = account
        data["pwd"] = password
        val sign = sign(data)
        // The sign is sent with the same account and password it was computed from; changing
        // either one afterwards would make the sign mismatch.
        return ApiManager.service2.loginByPassword(sign, account, password)
                .a(SchedulerProvider.ioToMain())
    }

    fun loginByCode(mobile: String, code: String): h_2<LoginBean> {
        // Sorted key order for sign here is code, mobile, type.
        val data = TreeMap<String, String>()
        data["code"] = code
        data["mobile"] = mobile
        data["type"] = "APP"
        val sign = sign(data)
        val params = HashMap<String, Any>()
        // Here the sign travels in a separate params map instead of as a positional argument.
        params.put("sign", sign)
        // "APP" must match the type value that was signed, or the sign will not agree.
        return ApiManager.service2.loginByMobile(params, mobile, code, "APP")
                .a(SchedulerProvider.ioToMain())
    }

    fun logout(): h_2<EmptyBean> {
        return ApiManager.service2.logout()
                .a(SchedulerProvider.ioToMain())
    }

    fun loginByWechat(code: String): h_2<LoginBean> {
        return ApiManager.service2.loginWithWechat(code)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * isfrom is forwarded unchanged alongside the mobile and SMS code.
     */
    fun bindAccount(userID: String, mobile: String, code: String, isfrom: String): h_2<EmptyBean> {
        return ApiManager.service2.bindMobile(userID, mobile, code, isfrom)
                .a(SchedulerProvider.ioToMain())
    }

    fun bindWechat(userID: String, code: String): h_2<BindWechatBean> {
        return ApiManager.service2.bindWechat(userID, code)
                .a(SchedulerProvider.ioToMain())
    }

    fun register(mobile: String, password: String, password_confirm: String, code: String): h_2<LoginBean> {
        // All four fields are signed in sorted order: code, mobile, password, password_confirm.
        val data = TreeMap<String, String>()
        data["mobile"] = mobile
        data["password"] = password
        data["password_confirm"] = password_confirm
        data["code"] = code
        val sign = sign(data)
        return ApiManager.service2.register(sign, mobile, password, password_confirm, code)
                .a(SchedulerProvider.ioToMain())
    }

    fun sendVerifyCode(mobile: String): h_2<EmptyBean> {
        return ApiManager.service2.sendSmsCode(mobile)
                .a(SchedulerProvider.ioToMain())
    }
}
