/*
 * Generic response envelope: each subclass here fixes T to its payload type, and code, msg and the
 * optional errData (goods_id, redirect_url) sit beside it.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

abstract class BaseResponseBean<T>: Serializable {
    var code: Int = 0
    var msg: String? = null

    var data: T? = null
    var errData: ErrorData? = null

    data class ErrorData(val goods_id: String?,
                         val redirect_url:String?): Serializable {
        override fun toString(): String {
            return super.toString()
        }
    }

    /**
     * Leaves errData out of the text.
     */
    override fun toString(): String {
        return "code=" + code +
                " msg=" + msg +
                " data=" + data
    }
}
