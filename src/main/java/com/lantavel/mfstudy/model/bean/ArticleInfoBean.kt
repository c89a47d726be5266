/*
 * Holds one article's details as the response payload. The nested DataBean is Serializable, so the
 * whole response can be Java-serialized.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ArticleInfoBean : BaseResponseBean<ArticleInfoBean.DataBean>(), Serializable {
    /**
     * id, title and content are non-null, and counts such as hits stay Strings.
     */
    data class DataBean(val id: String, val title: String,
                        val content: String,
                        val thumb: String?,
                        val thumb_text: String?,
                        val hits: String?,
                        val created_user_id: String?,
                        val updated_user_id: String?,
                        val status: String?,
                        val type: String?
    ) : Serializable

}
