/*
 * Hosts a bridged web page inside the app and connects it to native login redirects, payment,
 * sharing, photo upload and page navigation. The page sends JSON commands through the
 * "nativeMethod" handler, and the activity answers through callbacks or calls back into the page
 * via "jsMethod". Loading goes through downloadImage, which adds the session token to URLs whose
 * host passes isTrustedUrl. A payment stores pendingOrderId until onComplete loads the result
 * page. Photo uploads run one at a time: mPathList holds the queue, and uploadedPhotos and
 * failedUploadCount collect results until the last upload reports back.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.alibaba.fastjson.JSON
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ProgressView
import com.lantavel.mfstudy.event.EventConstants
import com.lantavel.mfstudy.event.ErrorParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.library_common.util.StringUtils
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.library_webview.BridgeWebView
import com.lantavel.mfstudy.library_webview.JsCallback
import com.lantavel.mfstudy.library_webview.JsHandler
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.net.photo.PictureHelper
import com.lantavel.mfstudy.net.photo.callback.PictureResultCallback
import com.lantavel.mfstudy.presenter.PayPresenter
import com.lantavel.mfstudy.ui.widget.ChoiceDialog
import com.lantavel.mfstudy.wxapi.WXPayEntryActivity
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_webview.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

open class MFDWebViewActivity: WebviewActivity(), ProgressView.View2, ShareResultCallback {
    /**
     * Tag built from AccountSecurityActivity's simple name. It is stored in
     * WXPayEntryActivity.mWXAuthToken before a WeChat payment, and eventBusHandle compares it with
     * ErrorParams.requestCode to recognise that payment's result.
     */
    private val wxAuthRequestCode by lazy { AccountSecurityActivity::class.java.simpleName }
    private val mPresenter by lazy { PayPresenter() }
    /**
     * URL to load on start, taken from the "webURL" extra or empty. A login redirect in
     * onMFDRuleUrl can replace it.
     */
    private lateinit var webURL: String
    /**
     * Local paths waiting to upload. showBadge reads them by index, so the list must stay
     * unchanged while an upload chain runs.
     */
    private val mPathList = ArrayList<String>()
    private val uploadedPhotos = ArrayList<String>()
    private var failedUploadCount = 0
    /**
     * Order id of the payment in progress. It is kept until onComplete turns it into a pay result
     * URL, then cleared so the result loads once.
     */
    private var pendingOrderId: String? = null

    /**
     * True only while the current page has asked for the share icon. onPageStarted and
     * hideTitleBar reset it, and onTitleRightClick checks it.
     */
    private var shareEnabled = false
    private val ruleList = arrayListOf("mqqwpa")
    private val mfdRuleList = arrayListOf("lantavel.com/passport/login",
            "lantavel.com/loginFast",
            "lantavel.com/loginNumber",
            "lantavel.com/wechat_open/authorize")
    private val redirectKey = "redirect"
    /**
     * Open to subclasses. When false, page titles are not copied into the title bar.
     */
    protected var titleEnabled = true

    override fun bindViews() {
        super.bindViews()
        webURL = intent.getStringExtra("webURL") ?: ""
    }

    override fun initViews() {
        // The presenter gets its view before super.initViews runs, so any presenter callback fired
        // during setup already has a target.
        mPresenter.setView(this)
        super.initViews()
        webview.setUserAgent(getUserAgent())
        webview.setRuleList(ruleList)
        webview.setMFDRuleList(mfdRuleList)
        webview.setOnWebViewListener(object: BridgeWebView.OnWebViewListener {
            override fun onPageStarted() {
                // Each new page starts with no share icon and sharing off. A page must send
                // showTitleShare again to get them back.
                title_bar.setRightIcon(-1)
                shareEnabled = false
            }
            override fun onPageFinished(view: WebView?) {
                if (ApiManager.token.isNotEmpty()) {
                    dialPhone(ApiManager.token)
                }
                // pageType is set from backPage's pageCount. Example: with pageCount 3, backPage
                // goes back once; later finishes lower pageType from 3 to 2 and from 2 to 1, going
                // back each time, so goBackOrClose runs three times in all.
                if (pageType > 1) {
                    pageType -= 1
                    goBackOrClose()
                }
            }
            override fun onReceivedTitle(title: String?) {
                if (titleEnabled && title != null) title_bar?.setTitle(title)
            }
            override fun openFileChooser(callback: ValueCallback<Uri>?) {}
            override fun onReceivedError() {}
            override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>?) {}
            override fun onRuleUrl(url: String) {
                when (url) {
                    // takeIf returns url only when it starts with "mqqwpa", otherwise null. This
                    // branch therefore matches exactly the QQ-scheme URLs, and every other URL
                    // falls through to the empty else.
                    url.takeIf { it.startsWith("mqqwpa") } -> {
                        // 跳转qq
                        webview.stopLoading()
                        if (AppInfo.isQQInstalled(this@MFDWebViewActivity)) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            // The intent's action is already ACTION_VIEW from its constructor, so
                            // setting it again has no effect. FLAG_ACTIVITY_CLEAR_TOP replaces any
                            // flags set earlier.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            intent.action = Intent.ACTION_VIEW
                            startIntent(intent)
                        } else {
                            showMessage("您当前没有安装QQ客户端", CommonCodes.CODE_NORMAL)
                        }
                    }
                    else -> {
                    }
                }
            }
            override fun onMFDRuleUrl(url: String) {
                if (url.contains("lantavel.com/passport/login")
                        || url.contains("lantavel.com/loginFast")
                        || url.contains("lantavel.com/loginNumber")
                        || url.contains("lantavel.com/wechat_open/authorize")) {
                    if (url.contains("$redirectKey=")) {
                        val index = url.lastIndexOf("$redirectKey=")
                        val targetUrl = url.substring(index+redirectKey.length+1)
                        if (!TextUtils.isEmpty(targetUrl)) {
                            webURL = targetUrl
                        }
                        showLoginTip()
                    }
                }
            }
        })
    }

    private fun showPhotoPicker(count: Int) {
        val dataList = ArrayList<IDNameBean>()
        dataList.add(IDNameBean("1", "拍照"))
        dataList.add(IDNameBean("2", "打开相册"))
        val dialog = ChoiceDialog(this,
                dataList,
                ChoiceDialog.ChoiceListener { entry ->
                    when {
                        entry.id == "1" -> startPhotoSource(true, count)
                        entry.id == "2" -> startPhotoSource(false, count)
                    }
                })
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
    private fun startPhotoSource(camera: Boolean, limit: Int) {
        mPathList.clear()
        uploadedPhotos.clear()
        failedUploadCount = 0
        if (camera) {
            PictureHelper.getInstance().openCamera2(this)
        } else {
            PictureHelper.getInstance().openGallery2(this, limit)
        }
    }
    /**
     * Appends to the queue and starts with index 0. The presenter's result arrives in showBadge,
     * which starts the next upload. startPhotoSource clears all upload state before picking, so a
     * new chain begins from zero.
     */
    private fun uploadPhotoList(photoList: List<String>) {
        mPathList.addAll(photoList)
        if (mPathList.size > 0) {
            val path = mPathList[0]
            mPresenter.uploadImage(path, 0)
        }
    }
    /**
     * Called with the uploaded image (empty means that upload failed) and the index it belonged
     * to. Example with 3 paths: index 0 uploads index 1, index 1 uploads index 2, and index 2
     * gives nextIndex 3, which is not below size 3, so the summary runs.
     */
    override fun showBadge(image: String?, currentIndex: Int) {
        if (TextUtils.isEmpty(image)) {
            failedUploadCount++
        } else {
            uploadedPhotos.add(image!!)
        }
        val nextIndex = currentIndex + 1
        if (mPathList.size > nextIndex) {
            val path = mPathList[nextIndex]
            mPresenter.uploadImage(path, nextIndex)
        } else {
            // After the last upload, failures are shown as a count, and successful images go to
            // the page in one "showPhotoList" message. If none succeeded, nothing is sent.
            if (failedUploadCount > 0) {
                showToast(failedUploadCount.toString() + "个文件上传失败")
            }
            if (uploadedPhotos.size > 0) {
                val values = HashMap<String, Any>()
                values["method"] = "showPhotoList"
                values["photo"] = uploadedPhotos.toTypedArray()
                val value = org.apache.commons.lang.StringEscapeUtils.unescapeJavaScript(JSON.toJSONString(values))
                webview.callHandler("jsMethod", value, JsCallback {
                })
            }
        }
    }
    /**
     * Loads the pay result page for the stored order id, then clears the id so a repeated
     * completion does nothing. eventBusHandle also calls this for a WeChat result that is not a
     * cancel.
     */
    override fun onComplete() {
        if (!TextUtils.isEmpty(pendingOrderId)) {
            downloadImage(ContentFormatter.getPayResultURL(App.appMode, pendingOrderId!!))
            pendingOrderId = null
        }
    }

    override fun registerEventBus() {
        super.registerEventBus()
        webview.registerHandler("nativeMethod", JsHandler { data, callback ->
            try {
                // Commands arrive as JSON with a "method" string and an optional "data" object.
                // Any exception in parsing or handling is caught by the outer empty catch, so a
                // bad message does nothing.
                val jsonObject = JSONObject(data)
                val method = jsonObject.optString("method", "")
                when {
                    TextUtils.isEmpty(method) -> return@JsHandler
                    method == "payByAli" -> {
                        try {
                            if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("payData")) {
                                // The order id is stored before payment starts so that onComplete
                                // can find it. A missing "orderId" gives an empty string, and
                                // onComplete skips an empty id.
                                pendingOrderId = jsonObject.getJSONObject("data").optString("orderId")
                                val payResult = jsonObject.getJSONObject("data").optString("payData", "")
                                mPresenter.payByAlipay(this@MFDWebViewActivity, payResult)
                            } else {
                                showToast("支付参数异常")
                            }
                        } catch (e: Exception) {}
                        // The page always gets an empty reply, even when the parameters were
                        // missing or parsing threw inside the inner catch.
                        callback.onCallBack("")
                    }
                    method == "payByWX" -> {
                        try {
                            if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("payData")) {
                                pendingOrderId = jsonObject.getJSONObject("data").optString("orderId")
                                val payResult = jsonObject.getJSONObject("data").getJSONObject("payData")
                                // Sets the tag before payment so the WeChat result event carries a
                                // request code that eventBusHandle matches against
                                // wxAuthRequestCode.
                                WXPayEntryActivity.mWXAuthToken = wxAuthRequestCode
                                mPresenter.payByWechat(this@MFDWebViewActivity,
                                        payResult.optString("appid"),
                                        payResult.optString("partnerid"),
                                        payResult.optString("prepayid"),
                                        payResult.optString("package"),
                                        payResult.optString("noncestr"),
                                        payResult.optString("timestamp"),
                                        payResult.optString("sign"))
                            } else {
                                showToast("支付参数异常")
                            }
                        } catch (e: Exception) {}
                        callback.onCallBack("")
                    }
                    method == "shareWebPage" -> {
                        try {
                            if (jsonObject.has("data")) {
                                val data = jsonObject.getJSONObject("data")
                                val shareTitle = data.optString("title")
                                val shareContent = data.optString("content")
                                val shareImage = data.optString("img")
                                val shareLink = data.optString("url")
                                showShareDialog(shareTitle, shareContent, shareImage, shareLink)
                            } else {
                                showToast("分享参数异常")
                            }
                        } catch (e: Exception) {}
                        callback.onCallBack("")
                    }
                    method == "showTitleBar" -> {
                        title_bar.setVisibility(View.VISIBLE)
                    }
                    method == "hideTitleBar" -> {
                        title_bar.setVisibility(View.GONE)
                        shareEnabled = false
                    }
                    method == "showTitleShare" -> {
                        title_bar.setVisibility(View.VISIBLE)
                        title_bar.setRightIcon(R.mipmap.ic_share)
                        shareEnabled = true
                    }
                    method == "requestToken" -> {
                        // The token is returned only when it is non-empty and the page currently
                        // shown has a host that passes isTrustedUrl. Otherwise the callback is
                        // never invoked.
                        if (!TextUtils.isEmpty(ApiManager.token) && isTrustedUrl(webview.url)) {
                            val map = HashMap<String, String>()
                            map["token"] = ApiManager.token
                            callback.onCallBack(org.apache.commons.lang.StringEscapeUtils.unescapeJavaScript(JSON.toJSONString(map)))
                        }
                    }
                    method == "paySuccess" -> {
                    }
                    method == "payFailed" -> {
                    }
                    method == "backPage" -> {
                        val data = jsonObject.getJSONObject("data")
                        // Defaults to 1 when "pageCount" is absent. A value above 1 makes
                        // onPageFinished continue going back, as traced there.
                        pageType = data.optInt("pageCount", 1)
                        goBackOrClose()
                    }
                    method == "openFileChooser" -> {
                        val data = jsonObject.getJSONObject("data")
                        // optInt yields 0 for a missing count, and a count of 0 or less opens no
                        // picker.
                        val count = data.optInt("count")
                        if (count > 0) showPhotoPicker(count)
                    }
                    method == "tokenInvalided" -> {
                    }
                    method == "openNativePage" -> {
                        val data = jsonObject.getJSONObject("data")
                        handleOpenPage(data)
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {}
        })
    }

    /**
     * 打开页面
     */
    private fun handleOpenPage(data: JSONObject) {
        // The "type" field selects the native action. Unknown types and "myQuestions" do nothing.
        val openType = data.optString("type", "")
        when (openType) {
            "Wechat" -> {
                // The WeChat id is copied to the clipboard before WeChat is launched, so the user
                // can paste it there. An empty id opens nothing.
                val weChatNumber = data.optJSONObject("params").optString("weixin_kefu", "")
                if (!TextUtils.isEmpty(weChatNumber)) {
                    confirmSaveImage(weChatNumber)
                    openWeChat()
                } else {
                    showToast("客服信息异常")
                }
            }
            "myQuestions" -> {
                // 我的问题
            }
            "courseHome" -> {
                // 课程首页
                val params = data.optJSONObject("params")
                val courseType = params.optString("courseType", "")
                val courseId = params.optString("courseID", "")
                val courseName = params.optString("courseName", "")
                // CourseHomeActivity is the default target. Types "3" and "6" go to
                // ExeriseListActivity with course_type. Type "9" goes to DocSubjectListActivity
                // with the name as title and chapter_id "0". course_id and course_name are added
                // whichever screen is chosen.
                var intent = Intent(this, CourseHomeActivity::class.java)
                when {
                    courseType == "3" || courseType == "6" -> {
                        intent = Intent(this, ExeriseListActivity::class.java)
                        intent.putExtra("course_type", courseType)
                    }
                    courseType == "9" -> {
                        intent = Intent(this, DocSubjectListActivity::class.java)
                        intent.putExtra("title", courseName)
                        intent.putExtra("chapter_id", "0")
                    }
                    else -> {
                    }
                }
                intent.putExtra("course_id", courseId)
                intent.putExtra("course_name", courseName)
                startIntent(intent)
            }
            else -> {
            }
        }
    }
    private fun confirmSaveImage(weChat: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", weChat)
        // Puts the WeChat id on the system clipboard as plain text.
        clipboard.primaryClip = clip
    }
    /**
     * Starts WeChat's launcher screen directly by component name. FLAG_ACTIVITY_NEW_TASK opens it
     * in its own task.
     */
    private fun openWeChat() {
        val intent = Intent(Intent.ACTION_MAIN)
        val cmp = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        startIntent(intent)
    }

    override fun showShareMessage(content: String, type: Int) {
        showMessage(content, type)
    }

    /**
     * When sharing is on, asks the page for its share parameters through "getShareParams". The
     * reply's "data" object supplies the title, content, image and link for the share dialog.
     */
    override fun onTitleRightClick() {
        super.onTitleRightClick()
        if (shareEnabled) {
            val values = HashMap<String, Any>()
            values["method"] = "getShareParams"
            val value = org.apache.commons.lang.StringEscapeUtils.unescapeJavaScript(JSON.toJSONString(values))
            webview.callHandler("jsMethod", value, JsCallback { data ->
                try {
                    val jsonObject = JSONObject(data)
                    if (jsonObject.has("data")) {
                        val info = jsonObject.getJSONObject("data")
                        val shareTitle = info.optString("title")
                        val shareContent = info.optString("content")
                        val shareImage = info.optString("img")
                        val shareLink = info.optString("url")
                        showShareDialog(shareTitle, shareContent, shareImage, shareLink)
                    } else {
                        showToast("分享参数异常")
                    }
                } catch (e: Exception) {}
            })
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the camera or gallery result to PictureHelper, whose callback gives the chosen
        // paths to uploadPhotoList.
        PictureHelper.getInstance().handleResult(requestCode, resultCode, data, PictureResultCallback {
            uploadPhotoList(it)
        })
    }

    override fun loadData() {
        super.loadData()
        downloadImage(webURL)
    }
    /**
     * Loads a URL after adding the token when needed. q.url.cn and u.wechat.com links load
     * unchanged and return early. For http URLs whose host passes isTrustedUrl: "…/p" becomes
     * "…/p?token=T", "…/p?" becomes "…/p?token=T", "…/p?a=1" becomes "…/p?a=1&token=T", and an
     * existing token is replaced. Without a login, T is "no_login".
     */
    private fun downloadImage(url: String) {
        val targetUrl = when {
            url.contains("q.url.cn") || url.contains("u.wechat.com") -> {
                webview.loadUrl(url)
                return
            }
            url.startsWith("http") && isTrustedUrl(url) -> {
                val token: String = when {
                    ApiManager.token.isNullOrEmpty() -> "no_login"
                    else -> ApiManager.token
                }
                when {
                    url.contains("token=") -> StringUtils.replaceURLParam(url, "token", token)
                    !url.contains("?") -> "$url?token=$token"
                    url.endsWith("?") -> "${url}token=$token"
                    else -> "$url&token=$token"
                }
            }
            else -> url
        }
        webview.loadUrl(targetUrl)
    }

    /**
     * Identifies the app to pages as "mfdApp/" followed by the version name.
     */
    private fun getUserAgent(): String {
        return "mfdApp/" + AppInfo.getVersionName(App.context)
    }
    /**
     * Compares only the host. It passes when the host equals the host of the configured app URL,
     * equals "lantavel.com", or ends with ".lantavel.com". A null URL or a URL without a host
     * returns false.
     */
    private fun isTrustedUrl(url: String?): Boolean {
        val host = Uri.parse(url ?: return false).host ?: return false
        return host == Uri.parse(ContentFormatter.getAppUrl(App.appMode)).host || host == "lantavel.com" || host.endsWith(".lantavel.com")
    }
    private fun dialPhone(taken: String) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        when {
            event is EventConstants -> {

            }
            else -> {
                if (event is ErrorParams) {
                    // Any ErrorParams event clears the WeChat tag. Only events whose request code
                    // matches wxAuthRequestCode are handled further: errCode -2 shows a cancel
                    // message, and any other code runs onComplete to load the result page.
                    WXPayEntryActivity.mWXAuthToken = ""
                    when (event.requestCode) {
                        wxAuthRequestCode -> {
                            when {
                                event.errCode == -2 -> {
                                    showToast("取消支付")
                                }
                                else -> {
                                    onComplete()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
