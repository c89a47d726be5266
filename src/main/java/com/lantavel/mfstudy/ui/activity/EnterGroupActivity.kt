/*
 * Shows class group content for one course chapter in a web view. The course and chapter IDs come
 * from intent extras, and each falls back to "-1" when its extra is missing. The presenter is
 * given this activity as its view in initViews, so its result arrives in onEnterGroup. There the
 * HTML body is cut out, wrapped in a minimal mobile page and loaded.
 */
package com.lantavel.mfstudy.ui.activity

import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.EnterClassGroupCallback
import com.lantavel.mfstudy.library_webview.BridgeWebView
import com.lantavel.mfstudy.model.bean.EnterClassGroupBean
import com.lantavel.mfstudy.presenter.ClassGroupPresenter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.util.regex.Pattern

class EnterGroupActivity : MFDWebViewActivity(), EnterClassGroupCallback.Callback {

    private val courseID by lazy { intent.getStringExtra("course_id") ?: "-1" }

    private val chapterID by lazy { intent.getStringExtra("chapter_id") ?: "-1" }

    private val mPresenter by lazy { ClassGroupPresenter() }

    override fun initViews() {
        mPresenter.setView(this)
        super.initViews()
        titleEnabled = false
        findViewById<TitleBarView>(R.id.title_bar).setTitle(R.string.enter_class_group)
    }

    override fun loadData() {
        // Because the lazy value falls back to "-1", a missing chapter extra sends no request and
        // the page stays blank.
        if (chapterID != null && chapterID != "-1")
            mPresenter.enterClassGroup(courseID, chapterID)
    }

    override fun onEnterGroup(data: EnterClassGroupBean.DataBean) {
        var content = data.content
        if (!TextUtils.isEmpty(content)) {
            // The greedy [\s\S]* also matches newlines, so it spans from the first <body tag to
            // the last </body>.
            var pattern = Pattern.compile("<body[^>]*>([\\s\\S]*)<\\/body>")
            var matcher = pattern.matcher(content)
            if (matcher.find()) {
                // Wrap the body in a page with a mobile viewport and scaled images
                var body = matcher.group()
                content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;} body{word-break:break-all;}</style></head>" + body + "</html>"
            }
        }
        // Content that is empty or has no body tag is loaded unchanged, with no base URL.
        findViewById<BridgeWebView>(R.id.webview).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
    }

}
