/*
 * Response whose payload holds a single nullable wechat_nickname.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class  BindWechatBean: BaseResponseBean<BindWechatBean.DataBean>(), Serializable {
    data class DataBean(val wechat_nickname:String?): Serializable
}
