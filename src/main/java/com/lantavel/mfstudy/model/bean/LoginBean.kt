/*
 * Holds the login response, whose data payload is a DataBean of user fields carried as strings,
 * with flags derived from those strings for binding state and login source; both types are
 * Serializable.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils

import java.io.Serializable

/**
 * @Description 登录
 */
class LoginBean : BaseResponseBean<LoginBean.DataBean>(), Serializable {
    data class DataBean(val userid: String?, var username: String,
                        var nickname: String?,
                        var mobile: String?,
                        var email: String?,
                        var avatar: String,
                        var is_bind_wx:String,
                        var wechat_nickname: String?,
                        var sex: String,
                        val expire: String,
                        var is_binding: String?,
                        val token: String?,
                        val isfrom:String?):Serializable{

        /**
         * True only when is_binding is exactly "1" and mobile is neither null nor empty, so "1"
         * with an empty mobile gives false.
         */
        val isBindMobile: Boolean get() {
            return is_binding != null && is_binding == "1" && !TextUtils.isEmpty(mobile)
        }
        /**
         * Requires is_bind_wx of "1" plus a non-empty wechat_nickname; a "1" with a null nickname
         * still reads as unbound.
         */
        val isBindWX: Boolean get() {
            return is_bind_wx == "1" && !TextUtils.isEmpty(wechat_nickname)
        }
        /**
         * Exact, case-sensitive match on "wechat"; null or any other value gives false.
         */
        val isWXLogin: Boolean get() {
            return isfrom != null && isfrom == "wechat"
        }
        companion object {
            /**
             * Fixed serialization id, so changing fields without changing it keeps older
             * serialized forms readable.
             */
            private val serialVersionUID = 7767487203380422181L
        }
    }
}
