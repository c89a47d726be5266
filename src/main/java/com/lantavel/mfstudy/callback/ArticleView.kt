/*
 * Screen contract that receives one non-null article DataBean to show.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ArticleInfoBean

interface ArticleView {

    interface View2 : BaseView {
        fun showArticle(article: ArticleInfoBean.DataBean)
    }
}
