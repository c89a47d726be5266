/*
 * Hosts a live-stream player screen with a countdown cover, an advert banner, a chat input and
 * share and exit dialogs. After initViews wires the player, chat view and layout listener,
 * loadData asks LivePresenter for adverts and live info, and the presenter calls back into
 * showAds, showTimedAd and showShareMessage. While the countdown runs, a cover hides the player.
 * Each tick decrements remainingSeconds and may re-request live info until the stream-start
 * callback or the timer ends it. The player's back, share and settings callbacks go through
 * weak-reference listeners that share one click debounce.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.CustomTarget
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.SplashView
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.DateUtils
import com.lantavel.mfstudy.library_common.util.ScreenUtils
import com.lantavel.mfstudy.library_common.util.ThreadUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.presenter.LivePresenter
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.StatusBarView
import com.lantavel.mfstudy.ui.widget.live.LiveChatInputView
import com.lantavel.mfstudy.ui.widget.live.LiveLayoutManager
import com.lantavel.mfstudy.ui.widget.live.LiveVideoView
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.listener.FinishListener
import com.lantavel.mfstudy.ui.widget.player.listener.HideControlsListener
import com.lantavel.mfstudy.ui.widget.player.listener.NextListener
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import io.reactivex.Observable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class LiveVideoActivity : BaseActivity(), SplashView.View2, ShareResultCallback {
    /**
     * Both IDs are read from the launching intent on first use and become "" when the extra is
     * missing.
     */
    private val chapterID by lazy { intent.getStringExtra("chapter_id") ?: "" }
    private val courseID by lazy { intent.getStringExtra("course_id") ?: "" }

    private var videoView: LiveVideoView? = null
    private var chatInputView: LiveChatInputView? = null
    private var liveLayoutManager: LiveLayoutManager? = null
    private var contentView: View? = null
    private var countDownDisposable: io.reactivex.disposables.Disposable? = null
    /**
     * Countdown ticks left on the cover. A value of 0 or below means no countdown is active, and
     * onStart then starts playback.
     */
    private var remainingSeconds = 0L
    /**
     * Counts ticks only while more than 5 remain, so every fifth such tick triggers a refresh.
     */
    private var tickCount = 0
    /**
     * Set once the player reports init finished. After that, requestChapterInfo stops asking for
     * live info.
     */
    private var initialized = false
    /**
     * Shared by all three player listeners, so a click on any of them within 1000 ms of another
     * accepted click is ignored.
     */
    private var lastClickTime: Long = 0
    private val tickIntervalMillis = 1000L
    private val mPresenter by lazy { LivePresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_live
    }

    /**
     * The presenter gets its view first so that callbacks arriving during loading have a target.
     */
    override fun initViews() {
        mPresenter.setView(this)

        contentView = findViewById(R.id.rl_live_video_content)
        initVideoView()
        initChatInput()
        initLayoutListener()
    }

    override fun bindViews() {

    }

    private fun initVideoView() {
        videoView = findViewById(R.id.video_view_live)
        videoView!!.setKeepScreenOn(true)

        // The init callback shows the stream name as the title and marks the screen initialized,
        // which ends further live-info requests.
        videoView?.setInitFinishListener {
            findViewById<CustomTextView>(R.id.tv_live_title).text = it.name
            initialized = true
        }

        // Playback start removes the cover and cancels any running countdown.
        videoView?.setStreamStartListener {
            hideCover()
        }

        videoView?.setOnBackClickListener(BackClickListener(this))
        videoView?.setOnShowShareClickListener(ShareClickListener(this))
        videoView?.setOnShowSettingsClickListener(SettingsClickListener(this))
    }

    private fun initChatInput() {
        chatInputView = LiveChatInputView(this)
        // The chat view is appended after the existing children of the content layout. It is also
        // registered as the player's chat listener so chat events reach it.
        findViewById<LinearLayout>(R.id.rl_live_video_content).addView(chatInputView)
        videoView?.setDwLiveChatListener(chatInputView)
    }

    private fun initLayoutListener() {
        liveLayoutManager = LiveLayoutManager(this)
        // The layout manager is asked to update on every global layout pass of the content view.
        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                liveLayoutManager!!.updateLayout()
            }
        })
    }

    override fun loadData() {
        mPresenter.loadCourseAdverts("10", courseID)
        requestChapterInfo()
    }

    /**
     * 避免重复发出刷新请求
     */
    private fun requestChapterInfo() {
        // Live info is requested only until the init callback has fired. Calls after that do
        // nothing.
        if (!initialized) {
            mPresenter.loadLiveInfo(chapterID)
        }
    }

    /**
     * A positive time shows the cover and starts the countdown from that value. Each tick then
     * subtracts one. A value of 0 or less hides the cover and stops any timer.
     */
    override fun showTimedAd(timeMillis: Long, cover: String?) {
        if (timeMillis > 0L) {
            //展示封面
            findViewById<RelativeLayout>(R.id.rl_cover).visibility = View.VISIBLE
            cover?.let {
                ImageLoader.with(this).load(it).into(findViewById<ImageView>(R.id.iv_cover))
            }
            remainingSeconds = timeMillis
            // startCountDown ignores this call while a timer is already running, so a repeated
            // call only resets the remaining count.
            startCountDown()
            // 封面上的返回按钮
            findViewById<ImageView>(R.id.btn_back).setOnClickListener {
                showExitDialog()
            }
            //封面上的分享按钮
            findViewById<ImageView>(R.id.btn_share).setOnClickListener {
                showShareDialog()
            }
        } else {
            findViewById<RelativeLayout>(R.id.rl_cover).visibility = View.GONE
            stopCountDown()
        }
    }

    private fun hideCover() {
        // The counter and timer are reset on the calling thread. Only the view change is posted to
        // the UI thread.
        remainingSeconds = 0
        stopCountDown()
        // 切换到主线程操作UI，下同
        ThreadUtils.runOnUiThread(Runnable {
            // 隐藏封面
            findViewById<RelativeLayout>(R.id.rl_cover).visibility = View.GONE
        })
    }

    override fun onAdSkip() {
        // This starts the player on the UI thread. onStart calls it whenever no countdown remains.
        ThreadUtils.runOnUiThread(Runnable {
            findViewById<LiveVideoView>(R.id.video_view_live).start()
        })
    }

    override fun showAds(dataList: ArrayList<AdvertBean.AdvertItemBean>) {
        // The banner needs at least one item, and the first item must have both a non-empty link
        // and non-empty content. Otherwise it is hidden.
        if (dataList.size > 0 && !TextUtils.isEmpty(dataList[0].link) && !TextUtils.isEmpty(dataList[0].content)) {
            ImageLoader.with(this).load(dataList[0].content).dontAnimate()
                    .into(object : CustomTarget<Drawable>() {
                        // If the loaded image is cleared, the banner is hidden again.
                        override fun onLoadCleared(drawable: Drawable?) {
                            findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
                        }

                        override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
                            val ivBmp = BitmapUtils.drawableToBitmap(resource)
                            findViewById<ImageView>(R.id.iv_advert).setImageBitmap(ivBmp)
                            findViewById<ImageView>(R.id.iv_advert).setOnClickListener {
                                dataList[0].link?.let { link ->
                                    openWebPage(link)
                                }
                            }
                            findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
                        }
                    })
            // The banner is made visible right away, before the image arrives, and again once it
            // is ready.
            findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustLayoutForOrientation()
    }

    private fun adjustLayoutForOrientation() {
        if (videoView != null) {
            // Either branch hides the chat input first. The layout params are then changed in
            // place.
            if (resources.configuration.orientation == ORIENTATION_PORTRAIT) {
                // 竖屏显示
                chatInputView?.hideInput()
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                videoView!!.systemUiVisibility = 0
                // 状态栏显示
                findViewById<StatusBarView>(R.id.statusbar).visibility = View.VISIBLE
                val params = videoView!!.layoutParams as FrameLayout.LayoutParams
                // In portrait the player keeps a 16:9 box across the full width. For example, a
                // 1080-pixel-wide screen gives a height of (9 × 1080 / 16) = 607.5, truncated to
                // 607.
                params.height = (9.0f * ScreenUtils.getScreenWidth(this) / 16).toInt()
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
            } else if (resources.configuration.orientation == ORIENTATION_LANDSCAPE) {
                // 横屏显示
                chatInputView?.hideInput()
                // Full-screen and immersive flags are skipped on blacklisted devices, but the
                // status bar view is hidden in landscape either way.
                if (!isBlacklistedDevice()) {
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    videoView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                findViewById<StatusBarView>(R.id.statusbar).visibility = View.GONE
                val params = videoView!!.layoutParams as FrameLayout.LayoutParams
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun onBackPressed() {
        // Back in landscape first returns the player to portrait small mode. While the chat input
        // is showing, back is consumed and does nothing.
        if (!isPortrait()) {
            exitFullScreen()
            return
        }
        if (chatInputView != null && chatInputView!!.isInputShowing()) {
            return
        }
        showExitDialog()
    }

    private fun showExitDialog() {
        // The negative button only dismisses the dialog. The positive button pauses the player,
        // then finishes the activity.
        showDialog(getString(R.string.warn_tip), "是否退出直播间", "再看看", "退出", DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
        }, DialogInterface.OnClickListener { di, _ ->
            findViewById<LiveVideoView>(R.id.video_view_live).onPause()
            finish()
            di.dismiss()
        })
    }

    /**
     * 退出全屏
     */
    private fun exitFullScreen() {
        // This forces portrait orientation and shrinks the player. The orientation change then
        // reaches adjustLayoutForOrientation through onConfigurationChanged.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        videoView?.setScreenMode(PlayerSize.Small, false)
    }

    /**
     * 判断当前屏幕类型
     */
    private fun isPortrait(): Boolean {
        // The application context's configuration is read, and any orientation other than
        // landscape, including an undefined one, counts as portrait.
        val mConfiguration = this.applicationContext.resources.configuration // 获取设置的配置信息
        val ori = mConfiguration.orientation // 获取屏幕方向
        return if (ori == ORIENTATION_LANDSCAPE) {
            false
        } else if (ori == ORIENTATION_PORTRAIT) {
            true
        } else {
            true
        }
    }

    /**
     * 显示分享弹框
     */
    private fun showShareDialog() {
        // The dialog receives the player's current screen mode. A chosen channel goes to the
        // presenter with this activity as the result callback, and errors are shown as a toast.
        ShareDialog(this, videoView!!.screenMode, null, 2, object : ShareDialog.ShareCallback {
            override fun onShareError(msg: String, code: Int) {
                showToast(msg)
            }

            override fun onShare(value: ShareChannel) {
                mPresenter.share(this@LiveVideoActivity, value, this@LiveVideoActivity)
            }
        })
    }

    /**
     * 绑定Activity
     */
    private fun bindActivity() {
        videoView?.showSettings(this)
    }

    override fun showShareMessage(msg: String, code: Int) {
        showMessage(msg, code)
    }

    /**
     * 开始倒数
     */
    private fun startCountDown() {
        // Only one interval subscription is kept. A live one makes this call a no-op.
        if (countDownDisposable != null && !countDownDisposable!!.isDisposed) {
            return
        }
        // The interval has no initial delay, so the first decrement happens at once. Ticks are
        // delivered on the main thread, where the views are updated.
        countDownDisposable = Observable.interval(0L, tickIntervalMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    // Starting from 3, the ticks give 2 and then 1, which are shown, then 0, which
                    // is shown and requests live info, then -1, which stops the timer.
                    remainingSeconds--
                    if (remainingSeconds > 0) {
                        val time = DateUtils.formatDuration(remainingSeconds)
                        findViewById<CustomTextView>(R.id.tv_count_down).text = time
                        if (remainingSeconds > 5) {
                            // 每5次重新请求一次直播信息
                            tickCount += 1
                            if (tickCount >= 5) {
                                tickCount = 0
                                requestChapterInfo()
                            }
                        }
                    } else if (remainingSeconds == 0L) {
                        val time = DateUtils.formatDuration(remainingSeconds)
                        findViewById<CustomTextView>(R.id.tv_count_down).text = time
                        requestChapterInfo()
                    } else {
                        stopCountDown()
                    }
                }
    }

    /**
     * 停止倒数
     */
    private fun stopCountDown() {
        // The disposable is cleared after disposal, so startCountDown can create a new one.
        if (countDownDisposable != null && !countDownDisposable!!.isDisposed) {
            countDownDisposable!!.dispose()
            countDownDisposable = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The chat input is registered with the layout manager again on every resume.
        liveLayoutManager?.setChatInputListener(chatInputView)
        findViewById<LiveVideoView>(R.id.video_view_live)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        liveLayoutManager?.pause()
    }

    override fun onStart() {
        super.onStart()
        // When no countdown is pending, playback starts whenever the activity becomes visible.
        if (remainingSeconds <= 0) {
            onAdSkip()
        }
    }

    override fun onStop() {
        super.onStop()
        val videoView = findViewById<LiveVideoView>(R.id.video_view_live)
        // The player is paused on stop only when isPlaying reports true.
        if (videoView.isPlaying()) {
            videoView.onPause()
        }
    }

    override fun onDestroy() {
        // The timer is stopped before the player is destroyed, so no later tick updates this
        // screen's views after destruction. The layout manager is released after super.onDestroy.
        stopCountDown()
        findViewById<LiveVideoView>(R.id.video_view_live).onDestroy()
        super.onDestroy()
        liveLayoutManager?.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with either of these two request codes are forwarded to the Tencent SDK with
        // this activity as the callback. All results still reach super.
        if (requestCode == 10103) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, this)
        } else if (requestCode == 10104) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each listener holds the activity weakly. When the activity has been collected, the callback
     * does nothing.
     */
    private class BackClickListener(activity: LiveVideoActivity) : FinishListener {
        private val activityRef: WeakReference<LiveVideoActivity> = WeakReference(activity)

        override fun onFinish() {
            activityRef.get()?.apply {
                val nowTime = System.currentTimeMillis()
                // A second click within 1000 ms of the last accepted one is dropped. For example,
                // clicks at 5000 and 5800 ms open only one dialog.
                if (nowTime - lastClickTime <= 1000) {
                    return
                }
                lastClickTime = nowTime
                showExitDialog()
            }
        }
    }

    private class ShareClickListener(activity: LiveVideoActivity) : NextListener {
        private val activityRef: WeakReference<LiveVideoActivity> = WeakReference(activity)

        override fun onNext() {
            activityRef.get()?.apply {
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastClickTime <= 1000) {
                    return
                }
                lastClickTime = nowTime
                showShareDialog()
            }
        }
    }

    /**
     * Despite its interface name, this callback opens the player's settings panel through
     * bindActivity, with the same debounce.
     */
    private class SettingsClickListener(activity: LiveVideoActivity) : HideControlsListener {
        private val activityRef: WeakReference<LiveVideoActivity> = WeakReference(activity)

        override fun onHideControls() {
            activityRef.get()?.apply {
                val nowTime = System.currentTimeMillis()
                if (nowTime - lastClickTime <= 1000) {
                    return
                }
                lastClickTime = nowTime
                bindActivity()
            }
        }
    }
}
