/*
 * Wraps a response whose payload is one DataBean holding a count and an avatar.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShortVideoNotifyBean : BaseResponseBean<ShortVideoNotifyBean.DataBean>(), Serializable {
    data class DataBean(
            val count: String?,
            val avatar: String?
    ) : Serializable
}
