/*
 * Web page screen that fetches a chapter's document through DocPresenter and shows its title and
 * HTML body.
 */
package com.lantavel.mfstudy.ui.activity

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.DocInfoCallback
import com.lantavel.mfstudy.library_webview.BridgeWebView
import com.lantavel.mfstudy.model.bean.DocInfoBean
import com.lantavel.mfstudy.presenter.DocPresenter
import com.lantavel.mfstudy.ui.widget.TitleBarView

class DocDetailActivity : WebviewActivity(), DocInfoCallback.Callback {

    private val chapterID: String by lazy {
        // A missing extra becomes "-1", which loadData treats as no chapter, so no request is
        // made.
        intent.getStringExtra("chapter_id") ?: "-1"
    }

    private val mPresenter: DocPresenter by lazy {
        DocPresenter()
    }

    override fun initViews() {
        // The presenter is given its view before the parent's setup runs.
        mPresenter.setView(this)
        super.initViews()
    }

    override fun loadData() {
        super.loadData()
        if (chapterID != "-1") {
            mPresenter.loadDoc(chapterID)
        }
    }

    override fun onDocInfo(data: DocInfoBean.DataBean) {
        findViewById<TitleBarView>(R.id.title_bar).setTitle(data.title)
        // The content is loaded as an HTML string in UTF-8 with no base URL.
        findViewById<BridgeWebView>(R.id.webview).loadDataWithBaseURL(null, data.content, "text/html", "utf-8", null)
    }
}
