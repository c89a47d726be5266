/*
 * Displays one fixed article, chosen by the launching page type, in a bridge web view. loadData
 * maps the "action" extra to an article id for the presenter. The presenter calls back
 * showArticle, which sets the title and wraps the body HTML in a page with a viewport and
 * image-width styles before loading it.
 */
package com.lantavel.mfstudy.ui.activity

import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ArticleView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_webview.BridgeWebView
import com.lantavel.mfstudy.model.bean.ArticleInfoBean
import com.lantavel.mfstudy.presenter.ArticlePresenter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.util.regex.Pattern

class ArticleInfoActivity : MFDWebViewActivity(), ArticleView.View2 {

    /**
     * Requires an "action" extra of type PageType. The cast fails when the extra is missing.
     */
    private val actionLazy: PageType  by lazy {
        intent.getSerializableExtra("action") as PageType
    }

    private val presenterLazy: ArticlePresenter by lazy { ArticlePresenter() }

    override fun initViews() {
        presenterLazy.setView(this)
        super.initViews()
    }

    override fun loadData() {
        // Each listed page type has its own fixed article id. Any other page type loads nothing.
        if (actionLazy == PageType.GUIDE_INFO) {
            presenterLazy.loadArticle("100")
        } else if (actionLazy == PageType.MAIN_WB) {
            presenterLazy.loadArticle("200")
        } else if (actionLazy == PageType.MAIN_WECHAT) {
            presenterLazy.loadArticle("300")
        } else if (actionLazy == PageType.REGULATION_OF_USER) {
            presenterLazy.loadArticle("400")
        } else if (actionLazy == PageType.REGULATION_OF_SECURITY) {
            presenterLazy.loadArticle("500")
        }
    }

    override fun showArticle(data: ArticleInfoBean.DataBean) {
        findViewById<TitleBarView>(R.id.title_bar).setTitle(data.title)

        var content = data.content
        //处理webview不自动缩放问题
        if (!TextUtils.isEmpty(content)) {
            // Greedy match from the first <body> tag to the last </body>. group() keeps both tags,
            // and content without a body is loaded unchanged.
            val pattern: Pattern = Pattern.compile("<body[^>]*>([\\s\\S]*)<\\/body>")
            val matcher = pattern.matcher(content)
            if (matcher.find()) {
                val group = matcher.group()
                content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                        "<style>img{max-width: 100%; width:auto; height:auto;} body{word-break:break-all;}</style></head>" + group + "</html>"
            }
        }

        // Loads the string directly as UTF-8 HTML with no base URL.
        findViewById<BridgeWebView>(R.id.webview).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    }
}
