/*
 * Models a response whose payload is one document: a chapter id, title and content, all non-null.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class DocInfoBean : BaseResponseBean<DocInfoBean.DataBean>(),Serializable{
    data class DataBean(val chapter_id: String,
                        val title: String,
                        val content: String):Serializable
}
