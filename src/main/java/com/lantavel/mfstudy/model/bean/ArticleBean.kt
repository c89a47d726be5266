/*
 * Pages article list entries. The PageBean base is typed with DateItem, whose fields are all
 * nullable Strings.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ArticleBean : PageBean<ArticleBean.DateItem>(), Serializable {

    data class DateItem(val id: String?, val title: String?,
                        val hits: String?,
                        val thumb_text: String?,
                        val url: String?
    ) : Serializable
}
