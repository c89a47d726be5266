/*
 * Base screen for pages that host a BridgeWebView. It wires the title bar, handles taps on phone
 * numbers and links, and offers to save a long-pressed image into DCIM/Camera. The back key and
 * the title back button step through the web history before closing. It also shows share dialogs
 * and a login prompt; after a successful login it clears the web cache and cookies and calls the
 * loadData hook again. Lifecycle calls are passed on to the web view, and its state is wiped on
 * destroy. Subclasses fill in loadData, onTitleRightClick and registerEventBus.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.text.TextUtils

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.library_common.util.ThreadUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.library_webview.BridgeWebView
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView

import java.io.File
import java.util.Date

abstract class WebviewActivity : BaseActivity(), ShareResultCallback {

    /**
     * Defaults to 1 and is not read in this class, so any meaning comes from subclasses.
     */
    protected var pageType = 1


    /**
     * Called by BaseActivity. It wires the listeners, then runs registerEventBus last as a hook
     * for subclasses.
     */
    override fun initViews() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                onTitleBack()
            }

            override fun onRightClick() {
                onTitleRightClick()
            }
        })


        findViewById<BridgeWebView>(R.id.webview).setOnClickListener {

            // The hit-test result describes the element under the last touch. Only phone numbers
            // and anchors are acted on; every other type is ignored.
            val hitTestResult = findViewById<BridgeWebView>(R.id.webview).getHitTestResult()
            when (hitTestResult.type) {
                WebView.HitTestResult.PHONE_TYPE // 处理拨号
                -> {
                    val phone = hitTestResult.extra
                    if (!TextUtils.isEmpty(phone)) {
                        dialPhone(phone)
                    }
                }
                WebView.HitTestResult.SRC_ANCHOR_TYPE // 超链接
                -> {

                    val url = hitTestResult.extra
                    // The link opens in this same web view, so goBackOrFinish can step back from
                    // it.
                    loadUrl2(url)
                }
            }
        }

        findViewById<BridgeWebView>(R.id.webview).setOnLongClickListener {

            val hitTestResult = findViewById<BridgeWebView>(R.id.webview).getHitTestResult()
            when (hitTestResult.type) {
                WebView.HitTestResult.IMAGE_TYPE // 长按图片
                -> {
                    val url = hitTestResult.extra
                    confirmSaveImage(url)
                }
            }

           // Returning true consumes every long click, including those not on an image, so no
           // other long-press handling runs.
           true
        }

        registerEventBus()
    }





    private fun confirmSaveImage(url: String) {

        // Only the positive button starts the download; cancel just closes the dialog.
        showDialog(getString(R.string.warn_tip), "您确定要保存图片吗？", "取消", "确定", DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        }, DialogInterface.OnClickListener { dialog, which ->
            downloadImage(url)
            dialog.dismiss()
        })

    }

    private fun downloadImage(imageUrl: String) {
        // The image loader delivers the drawable on the main thread, so the bitmap conversion and
        // the file write are moved to a background thread below.
        ImageLoader.with(this).load(imageUrl).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {


                ThreadUtils.runInBackground(Runnable {

                    val drawable = resource

                    val bitmap: Bitmap = BitmapUtils.drawableToBitmap(drawable)


                    val externalStorageDirectory = Environment.getExternalStorageDirectory()

                    // With a typical storage root this builds /storage/emulated/0/DCIM/Camera/,
                    // created with all missing parents if absent.
                    val dirPath = externalStorageDirectory.absolutePath + File.separator +Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator
                    val dir = File(dirPath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    // The name is the current time in milliseconds plus .jpg, for example
                    // 1234567890123.jpg.
                    val fileName = Date().time.toString() + ".jpg"
                    val filePath=dirPath + fileName
                    // The boolean result picks which toast is posted back to the UI thread.
                    if (BitmapUtils.saveBitmapToFile(bitmap, -1, filePath)) {
                        ThreadUtils.runOnUiThread(Runnable {
                            // Scanning makes the new file visible to gallery apps before the user
                            // is told the download is done.
                            scanFile(filePath,fileName)
                            showToast("下载完成")

                        })

                    } else {
                        ThreadUtils.runOnUiThread(Runnable {
                            showToast("下载失败")
                        })
                    }
                })


            }

            // Clearing the target before the image arrives is reported to the user as a failed
            // download.
            override fun onLoadCleared(drawable: Drawable?) {
                ThreadUtils.runOnUiThread(Runnable {
                    showToast("下载失败")
                })
            }
        })
    }

    private fun scanFile(filePath: String, fileName: String) {
        // Once the scanner has indexed the path, the returned content uri is also broadcast with
        // ACTION_MEDIA_SCANNER_SCAN_FILE.
        MediaScannerConnection.scanFile(this, arrayOf<String>(filePath), null) { path, uri ->
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = uri
            sendBroadcast(mediaScanIntent)
        }
    }


    private fun dialPhone(phone: String) {

        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        startIntent(Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone)))
    }

    private fun loadUrl2(url: String) {
        findViewById<BridgeWebView>(R.id.webview).loadUrl(url)
    }

    /**
     * For example, after moving from page A to page B, the first back press returns to A and the
     * second closes the activity.
     */
    override fun onBackPressed() {
        goBackOrFinish()
    }

    open fun onTitleBack() {
        goBackOrFinish()
    }

    protected fun goBackOrFinish() {
        if (findViewById<BridgeWebView>(R.id.webview).canGoBack()) { // 能返回上页
            findViewById<BridgeWebView>(R.id.webview).goBack()
        } else {
            finish()
        }
    }

    /**
     * Uses the same history check and the same finish() fallback as goBackOrFinish.
     */
    protected fun goBackOrClose() {
        if (findViewById<BridgeWebView>(R.id.webview).canGoBack()) { // 能返回上页
            findViewById<BridgeWebView>(R.id.webview).goBack()
        } else {
            finish()
        }
    }

    open fun onTitleRightClick() {

    }

    override fun loadData() {

    }

    override fun bindViews() {

    }

    open fun registerEventBus() {

    }

    /**
     * A new logo bitmap is decoded on every share and sent along with the thumb URL. Share results
     * come back to this activity through ShareResultCallback.
     */
    protected fun showShareDialog(title: String, subTitle: String, thumb: String, url: String) {
        ShareDialog(this, PlayerSize.Small, null, 2, object : ShareDialog.ShareCallback {
            override fun onShareError(msg: String, errorcode: Int) {
                showToast(msg)
            }

            override fun onShare(value: ShareChannel) {
                val bitmap=BitmapFactory.decodeResource(this@WebviewActivity.getResources(), R.mipmap.ic_logo)
                ShareHelper.getInstance().share(this@WebviewActivity, value, title, subTitle, thumb,bitmap, url, this@WebviewActivity)
            }

        })
    }

    /**
     * Only the WX and QQ channels act; other channels do nothing. WX refuses anything over 10 *
     * 1024 * 1024 = 10,485,760 bytes, while QQ is sent the path with no size or existence check.
     */
    protected fun showResult(localPath: String, title: String) {
        ShareDialog(this, PlayerSize.Small, "分享到电脑端打印", 1, object : ShareDialog.ShareCallback {
            override fun onShareError(msg: String, errorcode: Int) {
                showToast(msg)
            }

            override fun onShare(value: ShareChannel) {
                if (value == ShareChannel.WX) {
                    try {
                        val file = File(localPath)
                        if (file.exists()) {
                            val size = CacheUtils.getFolderSize(file)
                            if (size > 10 * 1024 * 1024) {
                                showToast("微信只能分享10M以内的文件")
                            } else {
                                ShareHelper.getInstance().shareFileToWeChat(this@WebviewActivity, localPath, title, "")
                            }
                        } else {
                            showToast("文件不存在")
                        }
                    } catch (e: Exception) {
                    }


                } else if (value == ShareChannel.QQ) {
                    ShareHelper.getInstance().shareFileToQQ(this@WebviewActivity,localPath)
                }
            }

        })
    }

    override fun showShareMessage(msg: String, errorcode: Int) {
        showMessage(msg, errorcode)
    }

    /**
     * This flag stops a second login dialog from stacking while one is showing. Either button
     * resets it.
     */
    private var loginPromptShown = false
    override fun showLoginTip() {
        if (!loginPromptShown) {
            showDialog(getString(R.string.warn_tip), "当前操作需要先登录。", "取消", "去登录", DialogInterface.OnClickListener { dialog, which ->
                loginPromptShown = false
                // Cancelling closes the page, since the current operation can't go on without a
                // login.
                finish()
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, which ->
                val toLogin = Intent(this@WebviewActivity, LoginActivity::class.java)
                // Request code 30001 is matched in onActivityResult below.
                startIntentForResult(toLogin, 30001)
                loginPromptShown = false
                dialog.dismiss()
            })

            loginPromptShown = true
        }


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 30001 with result 30002 is handled here. The user counts as logged in when
        // userInfoPref is set and the token is non-empty. In that case the cache and cookies are
        // cleared so the reload runs under the new session; otherwise the activity closes.
        if (requestCode == 30001 && resultCode == 30002) {
            if (App.userInfoPref != null && !TextUtils.isEmpty(ApiManager.token)) { // 已登录


                findViewById<BridgeWebView>(R.id.webview).clearCache(true)
                CookieManager.getInstance().removeAllCookie()
                loadData()
            } else {
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Keeps the web view's own paused or resumed state in step with the activity.
        findViewById<BridgeWebView>(R.id.webview).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<BridgeWebView>(R.id.webview).onPause()
    }

    override fun onDestroy() {
        // Cache, cookies and form data are cleared before destroy(), because the view can't be
        // used after it. The CookieManager singleton clears cookies for the whole app, not just
        // this page.
        findViewById<BridgeWebView>(R.id.webview).reload()
        findViewById<BridgeWebView>(R.id.webview).clearCache(true)
        CookieManager.getInstance().removeAllCookie()
        findViewById<BridgeWebView>(R.id.webview).clearFormData()
        findViewById<BridgeWebView>(R.id.webview).destroy()
        super.onDestroy()
    }

    /**
     * The layout must provide the title_bar and webview ids looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    companion object

}
