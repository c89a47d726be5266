/*
 * Drives MFDWebViewActivity through the Web helpers without running any page script. A test either
 * opens a URL and reads what the web view was told to load, or calls a native handler as the page
 * would and reads the last script native code evaluated. Web.call idles the looper after each
 * call, so a handler's answer is in place when the assertion reads it. The handlers covered are
 * the token request, title bar and share, the pay and share argument checks, back navigation,
 * photo picking with upload and native page opening. The long-press and tap hit tests are covered
 * too.
 */
package com.lantavel.mfstudy.settings

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.WebView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.util.Base64

/**
 * The in-app web screen (MFDWebViewActivity on BridgeWebView): the token and user agent it
 * gives the page, the login tip for the site's login links, and the native handlers the page calls
 * through window.NativeBridge (no page script runs here: each test calls the bridge as the page
 * would and reads the answer native code runs in the page).
 */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so the URL is read from the running server each time.
     */
    private val base get() = rule.server.baseUrl()

    @Test
    fun thePageGetsTheSessionsTokenAndTheAppsUserAgent() {
        // Logged out, the screen appends token=no_login to the server's pages.
        assertEquals("${base}web/shop?token=no_login", Web.loadedUrl(Web.open("${base}web/shop")))
        Screens.login(rule)
        val web = Web.open("${base}web/comment?courseID=101&token=old")
        // An existing token parameter is replaced by the session's token, not added a second time;
        // the user agent gains the app's suffix.
        assertEquals("${base}web/comment?courseID=101&token=${ApiManager.token}", Web.loadedUrl(web))
        assertTrue(Web.page(web).settings.userAgentString.endsWith(" mfdApp/2.3.0"))
        // A URL on another host is loaded exactly as given, with no token added.
        assertEquals("http://q.url.cn/CDrKfP?_type=wpa", Web.loadedUrl(Web.open("http://q.url.cn/CDrKfP?_type=wpa")))
    }

    @Test
    fun aLoginLinkAsksToLogInThenOpensItsRedirectSignedIn() {
        val web = Web.open("${base}web/shop")
        val link = "https://m.lantavel.com/passport/login?redirect=${base}web/order"
        // The client returns true for the login link, so the web view does not load it itself and
        // the screen shows its login tip instead.
        assertTrue(shadowOf(Web.page(web)).webViewClient.shouldOverrideUrlLoading(Web.page(web), link))
        Screens.idle()
        assertTrue(Mine.dialogTexts().contains("当前操作需要先登录。"))
        Mine.tapInDialog("去登录")
        val login = shadowOf(web).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)

        Screens.login(rule)
        // After the login, result code 30002 is delivered, and the screen then loads the link's
        // redirect URL with the new token.
        shadowOf(web).receiveResult(login.intent, 30002, null)
        Screens.idle()
        assertEquals("${base}web/order?token=${ApiManager.token}", Web.loadedUrl(web))
    }

    @Test
    fun requestTokenIsAnsweredOnlyWhenSignedIn() {
        val out = Web.open("${base}web/shop")
        Web.call(out, """{"method":"requestToken"}""", "onToken")
        // Logged out, the handler evaluates no script at all, so the page's callback is never
        // called.
        assertNull(Web.lastScript(out))

        Screens.login(rule)
        val web = Web.open("${base}web/shop")
        Web.call(web, """{"method":"requestToken"}""", "onToken")
        // Signed in, the function named by the callbackId receives a JSON object holding the
        // token.
        assertEquals("onToken" to """{"token":"${ApiManager.token}"}""", Web.lastCall(web))
    }

    @Test
    fun theTitleBarFollowsThePageAndItsShareButtonAsksThePageWhatToShare() {
        val web = Web.open("${base}web/shop")
        val bar = web.findViewById<View>(R.id.title_bar)
        // hideTitleBar hides the bar and showTitleShare shows it again.
        Web.call(web, """{"method":"hideTitleBar"}""")
        assertEquals(View.GONE, bar.visibility)
        Web.call(web, """{"method":"showTitleShare"}""")
        assertEquals(View.VISIBLE, bar.visibility)

        web.findViewById<View>(R.id.tbv_right).performClick()
        // The share button asks the page for its share params by calling jsMethod.
        assertEquals("jsMethod" to """{"method":"getShareParams"}""", Web.lastCall(web))
        val answer = """{"data":{"title":"好课","content":"一起学","img":"","url":"${base}web/shop"}}"""
        // The page's reply arrives through the evaluate callback as a quoted JSON string, the form
        // script results come back in.
        shadowOf(Web.page(web)).lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(answer))
        Screens.idle()
        // That reply alone is enough to open the share dialog.
        assertTrue(Screens.dialog()!!.findViewById<View>(R.id.itv_qq).isShown)
    }

    @Test
    fun sharingThePageToQqEndsAsTheUserCancelled() {
        Mine.installQQ()
        val web = Web.open("${base}web/shop")
        Web.call(web, """{"method":"shareWebPage","data":{"title":"好课","content":"一起学","img":"${base}files/img/logo.png","url":"${base}web/shop"}}""", "onShare")
        // The callback is answered with an empty string before the share dialog is used.
        assertEquals("onShare" to "", Web.lastCall(web))
        Screens.dialog()!!.findViewById<View>(R.id.itv_qq).performClick()
        Screens.idle()
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun payAndShareCallsWithoutTheirDataAreRefusedAndStillAnswered() {
        val web = Web.open("${base}web/shop")
        // Pay calls that carry only an order id and a share call with no data each get their own
        // toast, yet each still answers its callback with an empty string.
        val calls = listOf("""{"method":"payByAli","data":{"orderId":"9"}}""" to "支付参数异常",
            """{"method":"payByWX","data":{"orderId":"9"}}""" to "支付参数异常", """{"method":"shareWebPage"}""" to "分享参数异常")
        for ((call, message) in calls) {
            val method = JSONObject(call).getString("method")
            Web.call(web, call, "on$method")
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertEquals("on$method" to "", Web.lastCall(web))
        }
        // None of the refused calls opens a dialog.
        assertNull(Screens.dialog())
    }

    @Test
    fun backPageGoesBackThatManyPagesOrCloses() {
        val web = Web.open("${base}web/order")
        val page = shadowOf(Web.page(web))
        // With history available, pageCount 2 goes back once now and once more after the next page
        // finishes loading.
        page.setCanGoBack(true)
        Web.call(web, """{"method":"backPage","data":{"pageCount":2}}""")
        assertEquals(1, page.goBackInvocations)
        // Reporting the finished page triggers the second step back, making two goBack calls in
        // total.
        page.webViewClient.onPageFinished(Web.page(web), "${base}web/shop")
        Screens.idle()
        assertEquals(2, page.goBackInvocations)
        assertFalse(web.isFinishing)

        // With no history left, backPage closes the screen instead of going back.
        page.setCanGoBack(false)
        Web.call(web, """{"method":"backPage","data":{"pageCount":1}}""")
        assertTrue(web.isFinishing)
    }

    @Test
    fun aPhotoPickedForThePageIsUploadedAndHandedToThePage() {
        Screens.login(rule)
        val web = Web.open("${base}web/question/comment?question_id=5001")
        // The chooser asks where the photo comes from, and picking the album starts a pick
        // activity for a result.
        Web.call(web, """{"method":"openFileChooser","data":{"count":1}}""")
        Mine.tapInDialog("打开相册")
        val pick = shadowOf(web).nextStartedActivityForResult
        val png = File(web.cacheDir, "photo.png").apply {
            // The file holds the bytes decoded from the Base64 literal, so the upload sends a real
            // image file.
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        }
        // The picked photo comes back as a file URI in the result data.
        shadowOf(web).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        Screens.idle()

        // The photo is uploaded to v1/uploadImg before the page is told about it.
        assertEquals("v1/uploadImg", rule.server.requests().last().path)
        val (function, argument) = Web.lastCall(web)
        assertEquals("jsMethod", function)
        val photos = JSONObject(argument).getJSONArray("photo")
        assertEquals("showPhotoList", JSONObject(argument).getString("method"))
        // The page receives exactly one URL under the server's files/uploads path; the failure
        // message shows that URL.
        assertTrue(photos.getString(0), photos.length() == 1 && photos.getString(0).startsWith("${base}files/uploads/"))
    }

    @Test
    fun openNativePageOpensACourseOrCopiesTheWeChatServiceId() {
        val web = Web.open("${base}web/shop")
        // The courseHome type starts CourseHomeActivity, passing the course id as the course_id
        // extra.
        Web.call(web, """{"method":"openNativePage","data":{"type":"courseHome","params":{"courseType":"1","courseID":"101","courseName":"初级会计实务精讲班"}}}""")
        val course = shadowOf(web).nextStartedActivity
        assertEquals(CourseHomeActivity::class.java.name, course.component!!.className)
        assertEquals("101", course.getStringExtra("course_id"))

        // The Wechat type copies the service id from its params to the clipboard, then starts the
        // messaging app.
        Web.call(web, """{"method":"openNativePage","data":{"type":"Wechat","params":{"weixin_kefu":"mfd_kefu"}}}""")
        val clipboard = web.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("mfd_kefu", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("com.tencent.mm", shadowOf(web).nextStartedActivity.component!!.packageName)
    }

    @Test
    fun longPressingAnImageSavesItToTheCameraFolder() {
        val web = Web.open("${base}web/shop")
        // The hit test reports an image at the logo URL, which the long-press listener reads.
        shadowOf(Web.page(web)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "${base}files/img/logo.png"))
        // The platform web view hands long presses to its engine, absent here: call its listener as the press would.
        shadowOf(Web.page(web)).onLongClickListener.onLongClick(Web.page(web))
        assertTrue(Mine.dialogTexts().contains("您确定要保存图片吗？"))
        Mine.tapInDialog("确定")
        // The image download finishes off the main thread, so the test polls for up to 5 seconds
        // until a toast appears.
        val end = System.currentTimeMillis() + 5000
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) Screens.waitFor(100)

        assertEquals("下载完成", ShadowToast.getTextOfLatestToast())
        // Exactly one .jpg must land in DCIM/Camera under external storage.
        val saved = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!
        assertEquals(1, saved.size)
        assertTrue(saved[0].name.endsWith(".jpg"))
    }

    @Test
    fun tappingAPhoneNumberOpensTheDialer() {
        val web = Web.open("${base}web/service")
        // With a phone hit result, a click on the view opens the dialer with a tel: URI built from
        // the number.
        shadowOf(Web.page(web)).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.PHONE_TYPE, "4008001234"))
        Web.bridge(web).performClick()
        val dial = shadowOf(web).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4008001234", dial.data.toString())
    }
}
