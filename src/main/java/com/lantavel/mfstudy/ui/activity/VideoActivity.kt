/*
 * Plays course videos in an Aliyun player view, either streamed with VidAuth credentials or from a
 * downloaded local file. The launch intent carries a downloaded file record or a course parameter,
 * and bindViews turns either into courseParam. loadData then asks VideoPresenter for adverts, the
 * chapter's video list and video info, and the overridden show* methods receive the results.
 * Choosing an item goes through loadChapterFiles, which refreshes the adapter's downloaded-file
 * list before playVideoItem picks local or streamed playback. Small listener classes forward
 * player events that resume from saved progress, run a ten-second progress-report timer, advance
 * on completion and open the speed, share and download screens. The global PlayerSource.playSource
 * string records which kind of source is playing.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidAuth
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.VideoView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.FileParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_common.util.ScreenUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoListBean
import com.lantavel.mfstudy.model.bean.VideoProgressBean
import com.lantavel.mfstudy.net.download.DownloadVideoManager
import com.lantavel.mfstudy.net.download.DownloadVideoProvider
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.VideoPresenter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.adapter.VideoListAdapter
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.StatusBarView
import com.lantavel.mfstudy.ui.widget.player.AliyunVodPlayerView
import com.lantavel.mfstudy.ui.widget.player.PlayerSource
import com.lantavel.mfstudy.ui.widget.player.listener.DownloadListener
import com.lantavel.mfstudy.ui.widget.player.listener.LineListener
import com.lantavel.mfstudy.ui.widget.player.listener.NextListener
import com.lantavel.mfstudy.ui.widget.player.listener.PreviousListener
import com.lantavel.mfstudy.ui.widget.player.listener.RateListener
import com.lantavel.mfstudy.ui.widget.player.listener.ShowControlsListener
import com.lantavel.mfstudy.ui.widget.player.listener.SubtitleListener
import com.lantavel.mfstudy.ui.widget.player.listener.VideoControlListener
import com.lantavel.mfstudy.ui.widget.player.listener.VolumeListener
import com.lantavel.mfstudy.ui.widget.player.clickdialog.AnimatedDialog
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShowSpeedView
import com.lantavel.mfstudy.ui.widget.player.clickdialog.SpeedOption
import com.lantavel.mfstudy.ui.widget.player.gesturedialog.GestureBrightness
import com.lantavel.mfstudy.ui.widget.player.tipsview.TipsState
import com.tencent.tauth.Tencent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements VideoView.View2 so the presenter can deliver video lists, video info, progress,
 * adverts and share messages, and ShareResultCallback so the activity can be passed as the
 * callback argument to mPresenter.share and Tencent.onActivityResultData.
 */
class VideoActivity : BaseActivity(), VideoView.View2, ShareResultCallback {


    private fun onTimeExpiredHook() {}

    private fun onSeekCompletedHook() {}

    private fun onSeekBarMoved(value: Int) {}



    companion object
    /**
     * Position in videoList of the item now playing. selectVideoById, row clicks and playNextVideo
     * update it, and a click on the row at this index is ignored.
     */
    private var currentVideoIndex: Int = 0
    /**
     * Null until showVideos runs. selectVideoById returns early while it is null.
     */
    private var videoList: ArrayList<VideoListBean.DataBean>? = null
    /**
     * Set only when the activity was launched with a downloaded file; the first window focus then
     * plays its local path.
     */
    private var mediaInfo: StudyFileInfoBean? = null
    /**
     * Built in bindViews from either kind of launch extra. Its presence (see hasCourseParam)
     * enables the list, the adverts, the class-group button and auto-advance on completion.
     */
    private var courseParam: CourseDetailBean.CourseParam? = null
    private var playerView: AliyunVodPlayerView? = null
    private var speedDialog: AnimatedDialog? = null
    /**
     * Shared by the download, speed and share click listeners, so an accepted click on any of them
     * blocks all three for the next 1000 ms.
     */
    private var lastClickTime: Long = 0
    /**
     * True from onStop until onResume. FileParams events that arrive meanwhile only set
     * pendingReload.
     */
    private var inBackground: Boolean = false
    private var videoInfo: VideoInfoBean.DataBean? = null
    /**
     * Holds the saved position that resumeFromPrevious seeks to. It must be non-null before the
     * progress timer may start.
     */
    private var videoProgress: VideoProgressBean.DataBean? = null
    private var serverErrorFlag = false
    private var progressTimer: Disposable? = null
    /**
     * Set when a FileParams event arrives in the background, and consumed in onStart so the
     * download list is refreshed once the activity is visible again.
     */
    private var pendingReload: Boolean = false
    /**
     * Read once from the "video_id" extra. When it is null or empty, loadData shows an error
     * dialog that closes the activity.
     */
    private val videoID: String? by lazy {
        intent.getStringExtra("video_id")
    }

    /**
     * Only the first onWindowFocusChanged starts local playback of mediaInfo; later focus changes
     * only re-apply the layout.
     */
    private var firstFocus = true
    /**
     * Launching with a file makes onWindowFocusChanged play it already. The first playVideoItem
     * that finds a downloaded match therefore skips playLocalFile and does not restart the same
     * file.
     */
    private var skipFirstLoad = true
    /**
     * handleNetworkLost sets UnConnectInternet and handleNetworkRestored sets Normal.
     * playNextVideo refuses to advance while it shows no connection.
     */
    private var tipsState = TipsState.Normal


    /**
     * Both download singletons are obtained with the application context rather than the activity.
     */
    private val downloadManager: DownloadVideoManager by lazy {
        DownloadVideoManager.getInstance(applicationContext)
    }

    private val downloadDataProvider: DownloadVideoProvider by lazy {
        DownloadVideoProvider.getInstance(applicationContext)
    }

    private val mResultAdapter: VideoListAdapter by lazy {
        VideoListAdapter(this)
    }
    private var downloadFiles: List<StudyFileInfoBean> = arrayListOf()

    /**
     * Used as both the initial delay and the period, so the first progress report arrives 10
     * seconds after the timer starts.
     */
    private val progressIntervalMs: Long = 10000


    override fun getLayoutId(): Int = R.layout.activity_video

    /**
     * The "data_bean" extra is either a downloaded StudyFileInfoBean or a
     * CourseDetailBean.CourseParam. Any other non-null type fails the cast in the else branch. A
     * missing extra leaves courseParam null.
     */
    override fun bindViews() {

        val skinBean = intent.getSerializableExtra("data_bean")
        if (skinBean != null) {
            if (skinBean is StudyFileInfoBean) {
                mediaInfo = skinBean
                // The file's seven course and chapter fields are copied so a downloaded-file
                // launch behaves like a course launch and gets the list and auto-advance.
                val courseId = mediaInfo!!.getCourseID()
                val courseName = mediaInfo!!.getCourseName()
                val courseThumb = mediaInfo!!.getCourseThumb()
                val chapterId = mediaInfo!!.getChapterID()
                val chapterName = mediaInfo!!.getChapterName()
                val childId = mediaInfo!!.getChapterChildID()
                val childName = mediaInfo!!.getChapterChildName()
                courseParam = CourseDetailBean.CourseParam(
                    courseId,
                    courseName,
                    courseThumb,
                    chapterId,
                    chapterName,
                    childId,
                    childName
                )
            } else {
                courseParam = skinBean as CourseDetailBean.CourseParam
            }
        }
    }

    override fun initViews() {

        // The view must be registered before any presenter request whose result comes back through
        // a show* method.
        mPresenter.setView(this)

        setupRecyclerView()

        // Assigns playerView; every later use of the player null-checks it or relies on this
        // having run.
        setupPlayerListeners()

        // Reads courseParam, so the button only appears if bindViews has already set it.
        setupEnterClassGroup()

    }
    private val mPresenter: VideoPresenter by lazy { VideoPresenter() }



    /**
     * The two branches are independent. A downloaded-file launch also has courseParam, so it loads
     * the list and additionally fetches info for its own file ID.
     */
    override fun loadData() {
        if (hasCourseParam()) {
            val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
            mRecyclerView.setVisibility(View.VISIBLE)
            // The advert request takes the literal "9" together with the course ID.
            courseParam?.courseID?.let { mPresenter.loadAdverts("9", it) }
            if (!TextUtils.isEmpty(videoID)) {
                mPresenter.loadVideoList(videoID!!)
            } else {
                showDialog(
                    getString(R.string.warn_tip),
                    "视频参数异常！", "知道了",
                    DialogInterface.OnClickListener { dialog, which ->
                        finish()
                        dialog?.dismiss()
                    }
                )
            }
        }
        if (mediaInfo != null) {
            // localFlag true means showVideoInfo only stores the info and loads progress, without
            // replacing the local source that onWindowFocusChanged plays.
            mPresenter.loadVideoInfo(mediaInfo!!.getFileID(), true)
        }
    }

    private fun hasCourseParam(): Boolean {
        return courseParam != null
    }


    /**
     * findFileInfo matches the item against the downloaded files that loadChapterFiles gave the
     * adapter. On a match the local file plays and info is fetched with localFlag true for
     * title-free metadata and progress. Without a match, localFlag false makes showVideoInfo
     * stream the item through VidAuth.
     */
    private fun playVideoItem(dataBean: VideoListBean.DataBean) {
        val fileInfo = mResultAdapter.findFileInfo(dataBean)
        if (fileInfo != null) {
            if (mediaInfo != null && skipFirstLoad) {
                skipFirstLoad = false
            } else {
                playLocalFile(fileInfo)
            }
            mPresenter.loadVideoInfo(dataBean.id, true)
        } else {
            mPresenter.loadVideoInfo(dataBean.id, false)
        }
    }


    /**
     * The streamed case sets the title, enables autoplay and hands the player a fresh VidAuth.
     * Progress for the chapter is requested in both cases and later arrives in showProgress.
     */
    override fun showVideoInfo(datas: VideoInfoBean.DataBean, localFlag: Boolean) {
        videoInfo = datas
        if (!localFlag) {
            // DownloadClickListener and playNextVideo compare this global string with the exact
            // literals "VidAuth" and "localSource".
            PlayerSource.playSource = "VidAuth"
            findViewById<CustomTextView>(R.id.tv_video_title).text = videoInfo?.title.toString()
            val vidAuth = createVidAuth(datas)
            playerView?.setAutoPlay(true)
            playerView?.setAuthInfo(vidAuth)
        }
        if (videoInfo != null) {
            mPresenter.loadProgress(videoInfo!!.chapter_id)
        }
    }

    /**
     * Builds a UrlSource from the downloaded file's local path and title and plays it with
     * autoplay on. Called from onWindowFocusChanged and playVideoItem.
     */
    fun playLocalFile(downloadInfo: StudyFileInfoBean) {
        findViewById<CustomTextView>(R.id.tv_video_title).text = downloadInfo.getFileTitle().toString()
        PlayerSource.playSource = "localSource"
        val localSource = UrlSource()
        localSource.setUri(downloadInfo.getLocalPath())
        localSource.setTitle(downloadInfo.getFileTitle())
        playerView?.setAutoPlay(true)
        playerView?.setLocalSource(localSource)
    }

    override fun showProgress(datas: VideoProgressBean.DataBean) {
        // resumeFromPrevious reads this on the first rendered frame, and startTimerIfLoaded
        // requires it.
        videoProgress = datas
    }

    /**
     * Only the first advert is used, and only if both its link and its content are non-empty.
     * Content is loaded as an image URL, and clicking the image opens the link. An empty list or a
     * missing field hides the image view.
     */
    override fun showAdverts(datas: ArrayList<AdvertBean.AdvertItemBean>) {
        if (datas.size > 0 && !TextUtils.isEmpty(datas[0].link) &&
            !TextUtils.isEmpty(datas[0].content)
        ) {
            ImageLoader.with(this).load(datas[0].content)
                .dontAnimate()
                .into(object : CustomTarget<Drawable>() {

                    // If the loaded image is cleared, the view is hidden instead of showing an
                    // empty image.
                    override fun onLoadCleared(drawable: Drawable?) {
                        findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // The drawable is converted to a bitmap before being shown.
                        val drawable = BitmapUtils.drawableToBitmap(resource)
                        findViewById<ImageView>(R.id.iv_advert).setImageBitmap(drawable)
                        findViewById<ImageView>(R.id.iv_advert).setOnClickListener {
                            val url = datas[0].link
                            if (url != null) {
                                openWebPage(url)
                            }
                        }
                        findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
                    }
                })
            // The view is made visible right after the load is requested, before the image
            // arrives.
            findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
        }
    }

    override fun showVideos(datas: ArrayList<VideoListBean.DataBean>) {
        // The list is stored before selection, because selectVideoById returns early while
        // videoList is null.
        videoList = datas
        selectVideoById(videoID!!)
    }


    /**
     * Example: for ids [a, b, c] and id "b", b is marked selected and currentVideoIndex becomes 1.
     * An id that matches nothing leaves currentIndex at 0, so the first item is selected and
     * played. The list must therefore be non-empty.
     */
    private fun selectVideoById(id: String) {
        if (videoList == null) {
            return
        }
        // If the adapter already has an item with this id selected, nothing is re-selected or
        // restarted, for example when the download screen returns the video already playing.
        if (mResultAdapter.getSelectedItem() == null || mResultAdapter.getSelectedItem().id != id) {
            var currentIndex = 0
            videoList!!.forEachIndexed { index, dataBean ->
                if (dataBean.id == id) {
                    dataBean.isSelected = true
                    currentIndex = index
                } else {
                    dataBean.isSelected = false
                }
            }
            // Makes sure index 0 is marked when no item matched.
            videoList!![currentIndex].isSelected = true
            findViewById<CustomTextView>(R.id.tv_video_title).text = videoList!![currentIndex].title.toString()

            currentVideoIndex = currentIndex
            mResultAdapter.setItems(videoList)

            // Playback does not start directly: it waits until the chapter's downloaded files are
            // loaded, so playVideoItem can choose the local copy.
            loadChapterFiles(videoList!![currentIndex])
        }
    }

    private fun loadChapterFiles(data: VideoListBean.DataBean?) {
        // Without a chapter there are no downloaded files to show, so the item plays at once.
        courseParam?.chapterID?.let {
            // The callback first gives the adapter the chapter's downloaded files, then plays the
            // item. With a null item, as from a FileParams event or onStart, it only refreshes the
            // adapter's files and leaves playback alone.
            downloadDataProvider.loadByChapter(
                it,
                "-1",
                true,
                object : ListLoadedListener {
                    override fun onListLoaded(list: MutableList<StudyFileInfoBean>?) {
                        mResultAdapter.setDownloadFiles(list)
                        if (data != null) {
                            playVideoItem(data)
                        }
                    }
                })
        } ?: data?.let { playVideoItem(it) }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@VideoActivity)
        }
        mResultAdapter.setListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                // A click on the row already playing does nothing. Otherwise the adapter
                // selection, the index and playback all move to the clicked row.
                if (data is VideoListBean.DataBean && currentVideoIndex != position) {
                    mResultAdapter.selectItem(position)
                    currentVideoIndex = position
                    playVideoItem(data)
                }
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mResultAdapter
    }

    /**
     * The listener classes do not map one-to-one by name: each is registered for the player event
     * named by its setter, and its callback forwards to the activity method shown in its body.
     */
    private fun setupPlayerListeners() {
        playerView = findViewById<AliyunVodPlayerView>(R.id.video_view)
        playerView!!.keepScreenOn = true
        playerView!!.setOnPreparedListener(PlayerPreparedListener(this))
        playerView!!.setNetConnectedListener(NetworkStateListener(this))
        playerView!!.setOnCompletionListener(PlayerCompletionListener(this))
        playerView!!.setOnFirstFrameStartListener(RenderingStartListener(this))
        playerView!!.setOnStoppedListener(PlayerStoppedListener(this))
        playerView!!.setOnPlayStateBtnClickListener(PlayStateClickListener(this))
        playerView!!.setOnTimeExpiredErrorListener(TimeExpiredListener(this))
        playerView!!.setOnScreenBrightness(BrightnessListener(this))
        playerView!!.setOnErrorListener(PlayerErrorListener(this))
        // The player starts at the brightness that GestureBrightness reports for this activity.
        playerView!!.setScreenBrightness(GestureBrightness.currentBrightness(this))
        playerView!!.setOnSeekCompleteListener(SeekCompleteListener(this))
        playerView!!.setOnSeekStartListener(SeekStartListener(this))
        playerView!!.setOnShowSpeedClickListener(ShowSpeedClickListener(this))
        playerView!!.setOnShowDownloadClickListener(DownloadClickListener(this))
        playerView!!.setOnShowShareClickListener(ShareClickListener(this))
    }

    /**
     * Like the listener classes below, it holds the activity through a WeakReference and drops the
     * event once the activity has been collected.
     */
    private class PlayerPreparedListener(skinActivity: VideoActivity) : IPlayer.OnPreparedListener {
        private val activityRef = WeakReference(skinActivity)
        override fun onPrepared() {
            val activity = activityRef.get() ?: return
            activity.onPrepared2()
        }
    }

    private fun onPrepared2() {
    }

    /**
     * Its boolean callback forwards to handleNetworkRestored, and onStart4 forwards to
     * handleNetworkLost.
     */
    private inner class NetworkStateListener(activity: VideoActivity) : VideoControlListener {
        private val activityRef = WeakReference(activity)
        override fun onFullscreenChanged(isFullScreen: Boolean) {
            val activity = activityRef.get() ?: return
            activity.handleNetworkRestored(isFullScreen)
        }

        override fun onStart4() {
            val activity = activityRef.get() ?: return
            activity.handleNetworkLost()
        }
    }

    /**
     * The class-group button is shown only for a non-empty course ID. A click opens
     * EnterGroupActivity with the course and chapter.
     */
    private fun setupEnterClassGroup() {
        if (!TextUtils.isEmpty(courseParam?.courseID)) {
            findViewById<FrameLayout>(R.id.enterClassGroup).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.enterClassGroup).setOnClickListener {
                showResult(courseParam?.courseID, courseParam?.chapterID)
            }
        } else {
            findViewById<FrameLayout>(R.id.enterClassGroup).visibility = View.GONE
        }
    }

    private fun showResult(id: String?, chapterId: String?) {
        val intent = Intent(this, EnterGroupActivity::class.java)
        intent.putExtra("course_id", id)
        // A null or empty chapter ID is sent as "0", so EnterGroupActivity always gets a
        // chapter_id extra.
        if (chapterId == null || chapterId == "") {
            intent.putExtra("chapter_id", "0")
        } else {
            intent.putExtra("chapter_id", chapterId)
        }
        startIntent(intent)
    }

    /**
     * Uses the video ID and play authorization from the info's sign block, which VidAuth needs to
     * stream the video.
     */
    private fun createVidAuth(data: VideoInfoBean.DataBean): VidAuth {
        val vidAuth = VidAuth()
        vidAuth.setVid(data.sign.video_video_id)
        vidAuth.setPlayAuth(data.sign.playAuth)
        return vidAuth
    }

    /**
     * Saves the position and moves to the next item when playback completes.
     */
    private class PlayerCompletionListener(skinActivity: VideoActivity) : IPlayer.OnCompletionListener {
        private val activityRef = WeakReference(skinActivity)
        override fun onCompletion() {
            val activity = activityRef.get() ?: return
            activity.handleVideoCompleted()
        }
    }

    /**
     * Registered as the first-frame listener, so the saved position is applied once frames
     * actually render.
     */
    private class RenderingStartListener(skinActivity: VideoActivity) : IPlayer.OnRenderingStartListener {
        private val activityRef = WeakReference(skinActivity)
        override fun onRenderingStart() {
            val activity = activityRef.get() ?: return
            activity.resumeFromPrevious()
        }
    }

    /**
     * Registered as the stopped listener; stopping the player ends progress reporting.
     */
    private class PlayerStoppedListener(skinActivity: VideoActivity) : SubtitleListener {
        private val activityRef = WeakReference(skinActivity)
        override fun onSubtitle() {
            val activity = activityRef.get() ?: return
            activity.stopProgressTimer()
        }
    }

    private class PlayerErrorListener(activity: VideoActivity) : IPlayer.OnErrorListener {
        private val activityRef = WeakReference(activity)
        override fun onError(errorInfo: ErrorInfo) {
            val activity = activityRef.get() ?: return
            activity.handleError(errorInfo)
        }
    }

    private class SeekCompleteListener(activity: VideoActivity) : IPlayer.OnSeekCompleteListener {
        private val activityRef = WeakReference(activity)
        override fun onSeekComplete() {
            val activity = activityRef.get() ?: return
            activity.onSeekCompletedHook()
        }
    }

    private class SeekStartListener(activity: VideoActivity) : LineListener {
        private val activityRef = WeakReference(activity)
        override fun onLineChanged(progress: Int) {
            val activity = activityRef.get() ?: return
            activity.onSeekBarMoved(progress)
        }
    }

    /**
     * Registered for the play-state button; it passes the player's integer state to
     * handlePlayStatus.
     */
    private class PlayStateClickListener(activity: VideoActivity) : VolumeListener {
        private val activityRef = WeakReference(activity)
        override fun onVolume(progress: Int) {
            val activity = activityRef.get() ?: return
            activity.handlePlayStatus(progress)
        }
    }

    class TimeExpiredListener(activity: VideoActivity) : DownloadListener {

        private val activityRef = WeakReference(activity)

        override fun onDownload() {
            val activity = activityRef.get() ?: return
            activity.onTimeExpiredHook()
        }


    }

    private fun handleNetworkLost() {
        // Marking the connection lost makes playNextVideo stop advancing.
        tipsState = TipsState.UnConnectInternet
        if (downloadFiles.size > 0) {
            // When downloadFiles is non-empty, every file the provider lists is copied into a
            // ConcurrentLinkedQueue, the collection type pauseAll takes, and paused.
            val arrayList = ConcurrentLinkedQueue<StudyFileInfoBean>().apply {
                addAll(downloadDataProvider.getFileInfos())
            }
            downloadManager.pauseAll(arrayList)
        }
    }

    /**
     * Runs only for course playback. The final position is divided by 1000 and saved for the
     * chapter (125000 becomes 125.0), and the next item starts. A launch without a course just
     * stops at the end.
     */
    private fun handleVideoCompleted() {
        if (hasCourseParam()) {
            if (videoInfo != null) {
                val postion = playerView?.getVideoPostion()
                if (postion != null) {
                    val time = postion.toLong()
                    mPresenter.saveProgress(
                        videoInfo!!.chapter_id,
                        time.toDouble() / 1000.0
                    )
                }
            }
            playNextVideo()
        }
    }

    private fun handleNetworkRestored(net: Boolean) {
        tipsState = TipsState.Normal
        if (net && downloadFiles.size > 0) {
            for (file in downloadFiles) {
                file.getStatus()
            }
        }
    }

    /**
     * Offline, streamed playback shows the player's error tip with code 4014 and a "network
     * unavailable" message, while local playback simply stops. Online, the index wraps: with 3
     * items, index 2 becomes 3, which exceeds 2, so it resets to 0 and the first item plays.
     */
    private fun playNextVideo() {
        if (tipsState == TipsState.UnConnectInternet) {
            if ("VidAuth" == PlayerSource.playSource) {
                playerView?.showErrorTipView(4014, "-1", "当前网络不可用")
            }
            return
        } else {
            val items = videoList
            if (items != null) {
                currentVideoIndex++
                if (currentVideoIndex > videoList!!.size - 1) {
                    currentVideoIndex = 0
                }
                if (items.size > 0) {
                    val videoItem = items[currentVideoIndex]
                    mResultAdapter.selectItem(currentVideoIndex)
                    playVideoItem(videoItem)
                }
            }
            return
        }
    }

    private fun resumeFromPrevious() {
        if (!TextUtils.isEmpty(videoProgress?.previous)) {
            if (playerView != null) {
                playerView!!.seekTo(videoProgress!!.previous!!.toDouble())
            }
        }
        startTimerIfLoaded()
    }

    /**
     * Both are needed because each timer tick reads videoInfo's chapter_id, and a seek target is
     * only meaningful once progress is known.
     */
    private fun startTimerIfLoaded() {
        if (videoInfo != null && videoProgress != null) {
            startProgressTimer()
        }
    }

    private fun stopProgressTimer() {
        disposeProgressTimer()
    }

    /**
     * State 3 stops the progress timer and state 4 starts it when data is loaded; any other value
     * is ignored.
     */
    private fun handlePlayStatus(status: Int) {
        when (status) {
            3 -> stopProgressTimer()

            4 -> startTimerIfLoaded()
        }
    }

    /**
     * Example: a click at t=0 is accepted. A click at t=800 is ignored and does not move
     * lastClickTime, so a click at t=1001 is accepted again. Local playback only shows a warning
     * that downloads are not allowed.
     */
    private class DownloadClickListener(activity: VideoActivity) : ShowControlsListener {
        private val activityRef = WeakReference(activity)
        override fun onShowControls() {
            val activity = activityRef.get() ?: return
            val currentTime = System.currentTimeMillis()
            if (currentTime - activity.lastClickTime <= 1000) {
                return
            }
            activity.lastClickTime = currentTime
            val playSource = PlayerSource.playSource
            if ("localSource" == playSource) {
                activity.showMessage("本地播放不允许下载", CommonCodes.WARNING)
            } else {
                activity.openDownloadMore()
            }
        }
    }

    /**
     * Maps the 0..255 brightness onto the window's 0..1 scale, so 128 becomes about 0.502.
     */
    private fun setWindowBrightness(brightness: Int) {
        val window = window
        val lp = window.attributes
        lp.screenBrightness = brightness.toFloat() / 255.0f
        window.attributes = lp
    }

    /**
     * Applies the new brightness both to the window and to the player view's own brightness state.
     */
    private class BrightnessListener(activity: VideoActivity) : RateListener {
        private val activityRef = WeakReference(activity)
        override fun onRate(brightness: Int) {
            val activity = activityRef.get() ?: return
            activity.setWindowBrightness(brightness)
            if (activity.playerView != null) {
                activity.playerView!!.setScreenBrightness(brightness)
            }
        }
    }

    /**
     * Only ERROR_SERVER_POP_UNKNOWN is acted on, compared by its numeric value; every other error
     * code is ignored here.
     */
    private fun handleError(errorInfo: ErrorInfo) {
        val errorCode = errorInfo.getCode()
        if (errorCode.getValue() == ErrorCode.ERROR_SERVER_POP_UNKNOWN.getValue()) {
            serverErrorFlag = true
        }

    }

    /**
     * Same 1000 ms debounce as the download button, sharing lastClickTime.
     */
    private class ShowSpeedClickListener(activity: VideoActivity) : PreviousListener {
        private val activityRef = WeakReference(activity)
        override fun onPrevious() {
            val activity = activityRef.get() ?: return
            val now = System.currentTimeMillis()
            if (now - activity.lastClickTime <= 1000) {
                return
            }
            activity.lastClickTime = now
            activity.showSpeedDialog(activity)
        }
    }

    private class ShareClickListener(activity: VideoActivity) : NextListener {
        private val activityRef = WeakReference(activity)
        override fun onNext() {
            val activity = activityRef.get() ?: return
            val now = System.currentTimeMillis()
            if (now - activity.lastClickTime <= 1000) {
                return
            }
            activity.lastClickTime = now
            activity.showShareDialog()
        }
    }

    /**
     * Sharing needs loaded video info, which the chosen channel receives together with this
     * activity. Without it a warning about bad share parameters is shown.
     */
    private fun showShareDialog() {
        if (videoInfo != null) {
            ShareDialog(
                this,
                playerView!!.getScreenMode(),
                null,
                2,
                object : ShareDialog.ShareCallback {
                    override fun onShareError(errorMsg: String, action: Int) {
                        showToast(errorMsg)
                    }

                    override fun onShare(channel: ShareChannel) {
                        mPresenter.share(this@VideoActivity, channel, this@VideoActivity, videoInfo!!)
                    }
                }
            )
        } else {
            showMessage("分享参数错误", CommonCodes.WARNING)
        }
    }

    /**
     * A new dialog is created on every open and kept in speedDialog so the radio callback can
     * dismiss it. The view receives the current speed.
     */
    private fun showSpeedDialog(activity: VideoActivity) {
        speedDialog = AnimatedDialog(activity, playerView!!.getScreenMode())
        val speed = playerView!!.getCurrentSpeed()
        val speedView = ShowSpeedView(activity, speed)
        speedDialog?.setContentView(speedView)
        speedDialog?.show()
        speedView.setOnSpeedCheckedChangedListener(object :
            ShowSpeedView.SpeedCheckedListener {
            override fun onSpeedChecked(group: RadioGroup?, checkId: Int) {
                // Each known radio ID maps to one SpeedOption. An unknown ID leaves the speed
                // unchanged, but the dialog is still dismissed.
                if (checkId == R.id.rb_speed_normal) {
                    if (playerView != null) {
                        playerView!!.changeSpeed(SpeedOption.One)
                    }
                } else if (checkId == R.id.rb_speed_onequartern) {
                    if (playerView != null) {
                        playerView!!.changeSpeed(SpeedOption.OneQuartern)
                    }
                } else if (checkId == R.id.rb_speed_onehalf) {
                    if (playerView != null) {
                        playerView!!.changeSpeed(SpeedOption.OneHalf)
                    }
                } else if (checkId == R.id.rb_speed_twice) {
                    if (playerView != null) {
                        playerView!!.changeSpeed(SpeedOption.Twice)
                    }
                }
                if (speedDialog != null) {
                    speedDialog!!.dismiss()
                }
            }
        })
    }

    /**
     * Needs both videoInfo and courseParam. The course parameters are copied with fileID set to
     * the current chapter. Request code 20001 matches the branch in onActivityResult that handles
     * the returned video_id.
     */
    private fun openDownloadMore() {
        if (videoInfo != null) {
            val intent = Intent(this, DownloadMoreActivity::class.java)
            val params = CourseDetailBean.CourseParam(
                courseParam!!.courseID,
                courseParam!!.courseName,
                courseParam!!.courseThumb,
                courseParam!!.chapterID,
                courseParam!!.chapterName,
                courseParam!!.chapterChildID,
                courseParam!!.chapterChildName
            )
            params.fileID = videoInfo!!.chapter_id
            intent.putExtra("data_bean", params as Serializable)
            intent.putExtra("action", PageType.DOWNLOAD_LIST)
            startIntentForResult(intent, 20001)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The layout is re-applied on every focus change, for example after a dialog or the system
        // UI takes focus.
        updateOrientationLayout()

        if (firstFocus) {
            firstFocus = false
            // Local playback waits for the first focus rather than starting in loadData.
            if (mediaInfo != null) {
                playLocalFile(mediaInfo!!)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateOrientationLayout()
    }

    /**
     * Portrait shows the status bar and sizes the player to the screen width at 16:9, so a width
     * of 1080 gives 607.5, truncated to 607. Landscape hides the status bar and gives the player
     * the full size, where -1 is MATCH_PARENT.
     */
    private fun updateOrientationLayout() {
        if (playerView != null) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                playerView!!.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                val statusBar = findViewById<StatusBarView>(R.id.statusbar)
                statusBar.visibility = View.VISIBLE
                val layoutParams = playerView!!.layoutParams as LinearLayout.LayoutParams
                val screenWidth = ScreenUtils.getScreenWidth(this)
                // 16:9 player in portrait
                val height = (screenWidth.toFloat() * 9.0f) / 16
                layoutParams.height = height.toInt()
                layoutParams.width = -1
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Immersive fullscreen flags are skipped when isBlacklistedDevice() returns true;
                // the player is still resized.
                if (!isBlacklistedDevice()) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                    playerView!!.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                }
                val statusBar = findViewById<StatusBarView>(R.id.statusbar)
                statusBar.visibility = View.GONE
                val layoutParams = playerView!!.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = -1
                layoutParams.width = -1
            }
        }
    }

    // Periodically reports the playback position while a video is playing
    private fun startProgressTimer() {
        // A running timer is kept, so repeated start calls from first frames or play-state changes
        // never stack intervals.
        if (progressTimer != null && !progressTimer!!.isDisposed) {
            return
        }
        // Ticks come from a new thread but are observed on the main thread, so the player and
        // presenter are only touched from the UI thread. Each tick divides the position by 1000,
        // as on completion.
        progressTimer =
            Observable.interval(progressIntervalMs, progressIntervalMs, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Long> { _ ->
                        if (playerView != null) {
                            val postion = playerView!!.getVideoPostion()
                            if (postion != null) {
                                mPresenter.saveProgress(
                                    videoInfo!!.chapter_id,
                                    postion.toLong().toDouble() / 1000.0
                                )
                            }
                        }
                    }
                )
    }

    /**
     * After disposal the field is nulled. A handle that is already disposed but non-null is left
     * as it is, and startProgressTimer treats it as stopped anyway.
     */
    private fun disposeProgressTimer() {
        if (progressTimer != null && !progressTimer!!.isDisposed) {
            progressTimer!!.dispose()
            progressTimer = null
        }
    }


    override fun showShareMessage(msg: String, type: Int) {
        showMessage(msg, type)
    }

    /**
     * Clears the background flag and restores autoplay before resuming the player, so playback
     * continues on return.
     */
    override fun onResume() {
        super.onResume()
        inBackground = false
        updateOrientationLayout()
        if (playerView != null) {
            playerView!!.setAutoPlay(true)
            playerView!!.onResume()
        }
    }

    /**
     * Autoplay is turned off before the player stops.
     */
    override fun onStop() {
        super.onStop()
        inBackground = true
        if (playerView != null) {
            playerView!!.setAutoPlay(false)
            playerView!!.onStop()
        }
    }

    override fun onStart() {
        // Runs the deferred download-list refresh before the base onStart.
        if (pendingReload) {
            pendingReload = false
            loadChapterFiles(null)
        }
        super.onStart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is FileParams) {
            if (inBackground) {
                pendingReload = true
            } else {
                loadChapterFiles(null)
            }
        }
    }

    /**
     * The player is destroyed and its reference cleared before the timer is disposed. A tick still
     * pending in between skips its body because playerView is null.
     */
    override fun onDestroy() {
        if (playerView != null) {
            playerView!!.onDestroy()
            playerView = null
        }
        disposeProgressTimer()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Request codes 10103 and 10104 are forwarded to the Tencent SDK together with this
            // activity.
            requestCode == 10103 -> {
                Tencent.onActivityResultData(requestCode, resultCode, data, this)
            }
            requestCode == 10104 -> {
                Tencent.onActivityResultData(requestCode, resultCode, data, this)
            }
            requestCode == 20001 -> {
                // The download screen returns 20002 with a video_id, which is selected and played
                // through the normal selection path.
                if (resultCode == 20002 && data != null) {
                    val videoId = data.getStringExtra("video_id")
                    if (videoId != null) {
                        selectVideoById(videoId)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // When the player view returns false, the activity also returns false and the base class
        // never sees the key.
        if (playerView != null) {
            if (!playerView!!.onKeyDown(keyCode, event)) {
                return false
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
