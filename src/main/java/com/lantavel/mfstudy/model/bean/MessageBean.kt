/*
 * Message list response whose data is a list of DataBean entries, each holding nullable name,
 * avatar, status and content strings.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

class MessageBean : BaseResponseBean<ArrayList<MessageBean.DataBean>>(), Serializable {

    data class DataBean(val true_name: String?,val head_ico: String?,
                        val status:String?,val content: String?):Serializable
    companion object {
        const val ORDINARY_HOME="1"
        const val GROUP_ORDER="2"
    }
}
