/*
 * Response model whose payload is one user's profile. Username, is_bind_wx and sex are non-null,
 * and userid is the only field that can be reassigned.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * Description:获取信息的
 */
class UserInfoBean : BaseResponseBean<UserInfoBean.DataBean>(), Serializable {
    data class DataBean(var userid: String?, val username: String, val avatar: String?,
                       val nickname: String?, val mobile: String?, val is_bind_wx: String, val wechat_nickname: String?,
                       val sex: String, val is_binding: String?, val isfrom: String?) : Serializable
}
