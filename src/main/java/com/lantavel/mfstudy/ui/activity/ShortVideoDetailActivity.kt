/*
 * Shows one short video with its cover, like, comment and share controls, plays it through a
 * PlayerController drawn on a SurfaceView, and lists its comments page by page. loadData starts
 * two presenter requests: the video detail and the first page of top-level comments. The detail
 * comes back through showVideoInfo, which sizes the cover and asks for play info. showPlayInfo
 * then applies the mobile-data check (tracked in continuePlay) before startPlay hands the
 * credentials to the player. shortVideoInfo is only set by showVideoInfo, so the play, like and
 * play-info paths depend on that callback having run. Reply targets set by showCommentInput stay
 * in fields until the send button posts them.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Build
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.VidAuth
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoDetailView
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean
import com.lantavel.mfstudy.model.bean.ShortVideoListBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.ShortVideoPresenter
import com.lantavel.mfstudy.ui.adapter.ShortVideoCommentAdapter
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.ui.widget.RoundCornerOutline
import com.lantavel.mfstudy.ui.widget.player.PlayerNetworkUtils
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.PlayerController
import com.lantavel.mfstudy.ui.widget.player.listener.PlayStateListener
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 短视频播放
 */
class ShortVideoDetailActivity : BaseActivity(), ViewTreeObserver.OnGlobalLayoutListener, ShareResultCallback, ShortVideoDetailView.View2 {

    /**
     * Read from the launching intent on first access, so it is only looked up once the activity
     * exists.
     */
    private val videoID by lazy { intent.getStringExtra("video_id") }

    override fun bindViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_short_video_detail
    }

    /**
     * Created lazily with this activity as its context; first touched in initRecyclerView.
     */
    private val mAdapter by lazy { ShortVideoCommentAdapter(this) }

    /**
     * Last keyboard state seen by onGlobalLayout, so the input bar is hidden only on the
     * shown-to-hidden change and not on every layout pass.
     */
    private var keyboardShown = false
    /**
     * Created in initPlayer, then released and set to null in onDestroy; the ?. calls become
     * no-ops after that.
     */
    private var player: PlayerController? = null
    private lateinit var mSurfaceView: SurfaceView
    /**
     * Assigned only in showVideoInfo. Reading it earlier (play button, showPlayInfo, showPraise)
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var shortVideoInfo: ShortVideoListBean.DataBean
    private var shareInfo: ShareInfoBean.DataBean? = null
    private lateinit var etContent: EditText
    private lateinit var lvContent: View
    /**
     * Set to true in requestComments and back to false when showComment delivers a result.
     */
    private var isLoadingComments = false
    /**
     * Reply target chosen by showCommentInput and sent with postComment; both ids are null for a
     * top-level comment.
     */
    private var commentID: String? = null
    private var parentID: String? = null
    private var replyUserName: String? = null
    /**
     * Current 1-based page of top-level comments. The scroll listener raises it, and showComment
     * lowers it again when a page comes back empty.
     */
    var pageIndex = 1

    /**
     * The presenter gets its view first so its callbacks reach this activity. The recycler is set
     * up before its listeners are attached, and the player is created before the player listeners
     * are set on it.
     */
    override fun initViews() {
        mPresenter.setView(this)
        etContent = findViewById(R.id.et_chat)
        etContent.setHint(R.string.input_chat_hint)
        lvContent = findViewById(R.id.lv_chat)
        lvContent.visibility = View.GONE
        initRecyclerView()
        initListeners()
        initPlayer()
        initPlayerListeners()
    }

    /**
     * Sets the layout manager, registers the status view with the base class, then attaches the
     * adapter.
     */
    private fun initRecyclerView() {

        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(this@ShortVideoDetailActivity)
        }
        setStatusView(findViewById<MultipleStatusView>(R.id.multipleStatusView))

        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            adapter = mAdapter
        }
    }

    /**
     * Resets paging, then requests the detail and page 1 with a null comment id, which asks for
     * top-level comments.
     */
    private fun loadFirstPage() {
        pageIndex = 1
        loadVideoInfo(videoID)
        requestComments(null, pageIndex)
    }

    private val mPresenter by lazy { ShortVideoPresenter() }

    private fun initListeners() {

        val layout = findViewById<RelativeLayout>(R.id.mRootView)
        // Every layout pass of the root calls onGlobalLayout, which this activity uses to detect
        // the soft keyboard.
        layout.viewTreeObserver.addOnGlobalLayoutListener(this)

        findViewById<TitleBarView>(R.id.title_bar).run {
            this.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
                override fun onLeftClick() {
                    finish()
                }

                override fun onRightClick() {

                }
            })
        }

        findViewById<RecyclerView>(R.id.mRecyclerView).run {
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private var lastVisibleItem: Int = 0
                // Loads the next page only when scrolling stops, the list has more than 5 items
                // and the last item is on screen. For example, with 20 items and lastVisibleItem
                // 19, 19+1 == 20; if lastPage is 3 and pageIndex is 1, pageIndex becomes 2 and
                // page 2 is requested.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.itemCount > 5) {
                        if (lastVisibleItem + 1 == mAdapter.itemCount) {
                            if (mAdapter.lastPage > pageIndex) {
                                pageIndex++
                                mPresenter.loadComments(videoID, null, pageIndex)
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The state callback carries no position, so the last visible index is
                    // recorded on every scroll.
                    lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                }
            })
        }

        mAdapter.setListener(object : ShortVideoCommentAdapter.CommentActionListener {
            override fun onReplyClick(userName: String, cID: String, pID: String) {
                // Opens the input with the clicked comment as the reply target.
                showCommentInput(userName, cID, pID)
            }

            override fun onExpandReplies(commentID: String, position: Int) {
                // Asks for the replies of one comment, passing its item position as the third
                // argument.
                mPresenter.loadComments(videoID, commentID, position)
            }

            override fun onLikeClick(commentID: String, type: String, position: Int) {
                // Comment likes use the adapter's own type; showPraise uses that type to tell
                // comment likes from video likes.
                mPresenter.likeVideo(commentID, type, position)
            }
        })

        findViewById<LinearLayout>(R.id.lv_like).setOnClickListener {
            // A video like is sent with type "0" and position 0. showPraise treats every type
            // except "1" as a video like.
            mPresenter.likeVideo(videoID, "0", 0)
        }
        findViewById<LinearLayout>(R.id.lv_comment).setOnClickListener {
            showCommentInput(null, null, null)
        }

        findViewById<LinearLayout>(R.id.lv_share).setOnClickListener {
            // Cached share info opens the dialog at once. Otherwise the fetch result reaches
            // showShareInfo, which caches it and opens the dialog.
            if (shareInfo != null) showShareDialog() else mPresenter.loadShareInfo()
        }

        findViewById<CustomTextView>(R.id.tv_send).setOnClickListener {
            // Trimming with it <= ' ' drops spaces and control characters, so blank input is not
            // sent. After sending, the field is cleared and the keyboard hidden; onGlobalLayout
            // then hides the input bar.
            if (!TextUtils.isEmpty(etContent.text.toString().trim { it <= ' ' })) {
                mPresenter.postComment(videoID, etContent.text.toString().trim { it <= ' ' }, commentID, parentID)
                etContent.setText("")
                hideSoftInput(etContent, this)
            }
        }

        findViewById<ImageView>(R.id.iv_state_start).setOnClickListener { v ->
            if (player != null) {
                if (player!!.isPlaying) {
                    (v as ImageView).setImageResource(R.mipmap.ic_start_4)
                    player!!.pause()
                } else {
                    // While paused on mobile data without the data preference, and after the user
                    // earlier chose to pause, continuePlay is reset to null and showPlayInfo runs
                    // again so the data warning is shown again. The cached sign is reused when
                    // present; otherwise play info is fetched again.
                    if (PlayerNetworkUtils.isMobileNetwork(this) && !App.can4GPlayVideoPref && continuePlay != null && !continuePlay!!) {
                        // Ask again on the next play request
                        continuePlay = null
                        if (shortVideoInfo.sign != null) {
                            showPlayInfo(shortVideoInfo.sign!!)
                            return@setOnClickListener
                        }
                        shortVideoInfo.video_key?.let {
                            mPresenter.loadPlayInfo(it)
                        }
                        return@setOnClickListener
                    } else {
                        (v as ImageView).setImageResource(R.mipmap.ic_stop_4)
                        // Every other case resumes directly and switches the icon to the pause
                        // image.
                        player!!.start()
                    }
                }
            }
        }
    }

    /**
     * A null or empty userName gives the plain comment hint; otherwise the hint names the user
     * being replied to. The input bar is shown before the keyboard is requested.
     */
    private fun showCommentInput(userName: String?, commentId: String?, parentId: String?) {

        replyUserName = userName
        commentID = commentId
        parentID = parentId
        lvContent.visibility = View.VISIBLE
        if (TextUtils.isEmpty(replyUserName)) {
            etContent.hint = resources.getString(R.string.input_chat)
        } else {
            etContent.hint = "回复 $replyUserName :"
        }
        showSoftInput(etContent, this)
        etContent.requestFocus()
    }

    private fun loadVideoInfo(videoID: String) {
        mPresenter.loadVideoDetail(videoID)
    }

    private fun requestComments(commentID: String?, pageIndex: Int) {
        this.isLoadingComments = true
        mPresenter.loadComments(this.videoID, commentID, pageIndex)
    }

    /**
     * Presenter callback for the detail request; this is where shortVideoInfo is assigned.
     */
    override fun showVideoInfo(data: ShortVideoListBean.DataBean) {
        this.shortVideoInfo = data
        bindVideoInfo()
    }

    override fun showNotify(bean: ShortVideoNotifyBean.DataBean?) {

    }

    override fun showVideoItem(video: ShortVideoListBean.DataItem?) {

    }

    private fun showShareDialog() {
        // The chosen channel is passed to the presenter along with this activity as the
        // ShareResultCallback.
        if (null != shareInfo) {
            ShareDialog(this, PlayerSize.Small, null, 2, object : ShareDialog.ShareCallback {
                override fun onShareError(msg: String, code: Int) {
                    showToast(msg)
                }

                override fun onShare(value: ShareChannel) {
                    mPresenter.share(this@ShortVideoDetailActivity, value, this@ShortVideoDetailActivity, shareInfo!!)
                }
            })
        } else {
            showMessage("分享参数错误", CommonCodes.ERROR)
        }
    }

    override fun showShareInfo(info: ShareInfoBean.DataBean) {
        shareInfo = info
        showShareDialog()
    }

    /**
     * 视频信息
     */
    private fun bindVideoInfo() {

        // Parses the size strings. A null string gives null. A parse failure keeps the starting 0
        // for whichever value failed. Either case hides the cover.
        val ivCover = findViewById<ImageView>(R.id.iv_cover)
        var width: Int? = 0
        var height: Int? = 0
        try {
            width = if (null != shortVideoInfo.width) Integer.parseInt(shortVideoInfo.width) else null
            height = if (null != shortVideoInfo.height) Integer.parseInt(shortVideoInfo.height) else null
        } catch (e: Exception) {
        }
        if (null != width && null != height && width > 0 && height > 0) {
            val displayWidth = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width
            // The longer side gets the screen width minus 40dp and the other side is scaled to
            // match, using integer division. With a 1080px screen at density 3, maxLength is 960:
            // a 1920x1080 video gives 960x540, a 720x1280 video gives 540x960, and a square video
            // takes the else branch and gives 960x960.
            val maxLength = displayWidth - DensityUtils.dp2px(this, 40f)
            val finalWidth: Int
            val finalHeight: Int
            if (width!! > height) {
                finalWidth = maxLength
                finalHeight = maxLength * height / width
            } else {
                finalHeight = maxLength
                finalWidth = maxLength * width / height
            }
            ivCover.visibility = View.VISIBLE
            val layoutParams = ivCover.layoutParams
            layoutParams.width = finalWidth
            layoutParams.height = finalHeight
            ivCover.layoutParams = layoutParams
            // Center-cropped with 4dp rounded corners, the same radius initPlayer gives the
            // surface outline.
            Glide.with(this).load(shortVideoInfo.logo).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(this, 4f)))).placeholder(R.mipmap.ic_thumb_default).into(ivCover)
        } else {
            ivCover.visibility = View.GONE
        }

        findViewById<CustomTextView>(R.id.tv_tag).text = shortVideoInfo.tags
        findViewById<CustomTextView>(R.id.tv_content).text = shortVideoInfo.title
        findViewById<CustomTextView>(R.id.tv_comment).text = shortVideoInfo.replies
        bindLikes()

        // The result arrives in showPlayInfo; without a video_key no play info is requested.
        shortVideoInfo.video_key?.let {
            mPresenter.loadPlayInfo(it)
        }
    }

    private fun bindLikes() {
        // Shows the count text and picks the filled or empty icon from isLike; also used by
        // showPraise after a toggle.
        findViewById<CustomTextView>(R.id.tv_like).text = shortVideoInfo.likes
        if (shortVideoInfo.isLike())
            ImageLoader.with(this).load(R.mipmap.ic_like_sel).into(findViewById<ImageView>(R.id.iv_like))
        else
            ImageLoader.with(this).load(R.mipmap.ic_like).into(findViewById<ImageView>(R.id.iv_like))
    }

    /**
     * Three states: null means not asked yet, true means the user accepted mobile data, false
     * means they declined. Read by showPlayInfo, the play button and onResume.
     */
    private var continuePlay: Boolean? = null

    /**
     * Caches the sign for later play-button use. On mobile data without the data preference, null
     * shows the warning dialog: its first button stores false, its second stores true and starts
     * playing. A stored false returns without playing and a stored true plays. Without that
     * restriction, play starts at once.
     */
    override fun showPlayInfo(sign: ShortVideoPlayInfoBean.DataBean) {
        shortVideoInfo.sign = sign
        if (PlayerNetworkUtils.isMobileNetwork(this) && !App.can4GPlayVideoPref) {
            if (continuePlay == null) {
                showDialog(getString(R.string.warn_tip), "当前为非Wifi环境，继续播放会消耗手机流量", "暂停播放", "继续播放", DialogInterface.OnClickListener { dialog, _ ->
                    continuePlay = false
                    dialog.dismiss()
                }, DialogInterface.OnClickListener { dialog, _ ->
                    continuePlay = true
                    startPlay(sign)
                    dialog.dismiss()
                })
            } else {
                if (!continuePlay!!) return
                else startPlay(sign)
            }
        } else {
            startPlay(sign)
        }
    }

    private fun startPlay(sign: ShortVideoPlayInfoBean.DataBean) {
        // The surface starts at 1x1 and takes the cover's measured size here, so the video fills
        // the same box; when the cover has no size, the surface fills its parent instead.
        val layoutParams = mSurfaceView.layoutParams
        val coverView = findViewById<ImageView>(R.id.iv_cover)
        layoutParams.width = if (coverView.width > 0) coverView.width else RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = if (coverView.height > 0) coverView.height else RelativeLayout.LayoutParams.MATCH_PARENT
        mSurfaceView.layoutParams = layoutParams
        player?.setAutoPlay(true)
        player?.isForeground = true
        val vidAuth = buildVidAuth(sign)
        player?.setVidAuth(vidAuth)
    }

    private fun buildVidAuth(sign: ShortVideoPlayInfoBean.DataBean): VidAuth {
        // Pairs the video id with its playAuth credential in the Aliyun player's VidAuth source.
        val vidAUTH = VidAuth()
        vidAUTH.vid = sign.video_key
        vidAUTH.playAuth = sign.playAuth
        return vidAUTH
    }

    override fun showPraise(data: String, type: String, position: Int) {
        // Type "1" is a comment like and updates only that adapter row.
        if (type == "1") {
            //对评论点赞
            mAdapter.updateLikeStatus(data, position)
        } else {
            //对视频点赞
            shortVideoInfo.is_like = data
            // data becomes the new like flag, and the count moves one step to match: "12" becomes
            // "13" when now liked, or "11" when not. A null count is left as is; a non-numeric
            // count makes parseInt throw NumberFormatException.
            val likeCount = shortVideoInfo.likes
            likeCount?.let {
                if (shortVideoInfo.isLike())
                    shortVideoInfo.likes = "${Integer.parseInt(it) + 1}"
                else
                    shortVideoInfo.likes = "${Integer.parseInt(it) - 1}"
            }
            // Only the like views are refreshed, so playback carries on.
            bindLikes()
        }
    }

    override fun showComment(bean: ShortVideoCommentListBean.DataBean?, parentID: String?) {
        // A non-null parentID means a reply list, which goes under that parent. Otherwise a
        // non-empty page is appended; an empty page after page 1 lowers pageIndex, so page 3
        // coming back empty sets it to 2 and the next scroll asks for page 3 again.
        isLoadingComments = false
        parentID?.let {
            mAdapter.appendSubComments(bean, parentID)
        } ?: let {
            if (bean?.data!=null && bean.data!!.size!=0)
                mAdapter.addPage(bean)
            else if (pageIndex>1) pageIndex--
        }
    }

    override fun showReplyResult(data: ShortVideoCommentListBean.Comment, commentId: String?, parentId: String?) {
        // Inserts the posted comment through the adapter using the reply's parent id.
        mAdapter.addComment(data, parentId)
    }

    private fun handleError(errorInfo: ErrorInfo) {
        val code: ErrorCode = errorInfo.code

        // Matches the player's error on the integer value of its ErrorCode.
        val cod = code.value
        when (cod) {
            ErrorCode.ERROR_SERVER_POP_UNKNOWN.value -> {
            }
        }
    }

    private fun onProgressChanged(progress: Int) {
    }

    private fun onPlayCompletedInternal() {
    }

    private fun onBufferStartInternal() {
    }

    private fun onBufferEndInternal() {
    }

    /**
     * Called on the first rendered frame. The cover is made INVISIBLE rather than GONE, so it
     * keeps its measured size, which startPlay copied onto the surface.
     */
    private fun showPlayingState() {
        findViewById<ImageView>(R.id.iv_state_start).setImageResource(R.mipmap.ic_stop_4)
        val ivCover = findViewById<ImageView>(R.id.iv_cover)
        if (null != ivCover) {
            ivCover.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()

        // On mobile data without the preference, playback resumes only if the user accepted; null
        // or false leaves it stopped. Otherwise it always resumes.
        if (PlayerNetworkUtils.isMobileNetwork(this) && !App.can4GPlayVideoPref) {
            if (continuePlay != null && continuePlay!!) {
                findViewById<ImageView>(R.id.iv_state_start).setImageResource(R.mipmap.ic_stop_4)
                player?.isForeground = true
                player?.start()
            }
        } else {
            findViewById<ImageView>(R.id.iv_state_start).setImageResource(R.mipmap.ic_stop_4)
            player?.isForeground = true
            player?.start()
        }
    }

    override fun onStop() {
        super.onStop()
        // Marks the player as in the background and pauses it whenever the activity is no longer
        // visible.
        player?.isForeground = false
        player?.pause()
    }


    override fun onDestroy() {
        // Released before super.onDestroy, then nulled so later ?. calls do nothing.
        player?.release()
        player = null
        super.onDestroy()
    }

    private fun initPlayer() {
        player = PlayerController(this)
        // The surface is built in code at 1x1 and added at index 0, so it sits beneath the other
        // children of fv_surface. View outlines exist only from Lollipop, so older devices get
        // square corners.
        mSurfaceView = SurfaceView(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSurfaceView.outlineProvider = RoundCornerOutline(DensityUtils.dp2px(this, 4f))
            mSurfaceView.clipToOutline = true
        }
        val orginLayoutParams = RelativeLayout.LayoutParams(1, 1)
        findViewById<RelativeLayout>(R.id.fv_surface).addView(mSurfaceView, 0, orginLayoutParams)
        player?.setSurfaceView(mSurfaceView)
    }

    /**
     * Each listener holds the activity through a WeakReference, so the player does not keep it
     * strongly reachable; a callback arriving after the activity is collected is dropped.
     */
    private fun initPlayerListeners() {
        player?.setOnErrorListener(ErrorListener(this))
        player?.setOnCompletionListener(CompletionListener(this))
        player?.setOnPlayStateListener(PlayerStateListener(this))
        player?.setOnRenderingStartListener(RenderingStartListener(this))
    }

    private class ErrorListener(activity: ShortVideoDetailActivity) : IPlayer.OnErrorListener {
        private val activityRef: WeakReference<ShortVideoDetailActivity> = WeakReference(activity)
        override fun onError(errorInfo: ErrorInfo) {
            val activity = activityRef.get()
            if (activity != null) {
                activity.handleError(errorInfo)
            }
        }
    }

    private class CompletionListener(activity: ShortVideoDetailActivity) : IPlayer.OnCompletionListener {
        private val activityRef: WeakReference<ShortVideoDetailActivity> = WeakReference(activity)
        override fun onCompletion() {
            val activity = activityRef.get()
            if (activity != null) {
                activity.onPlayCompletedInternal()
            }
        }
    }

    /**
     * Maps onPrepare to onBufferStartInternal, onProgress to onProgressChanged and onError2 to
     * onBufferEndInternal.
     */
    private class PlayerStateListener(activity: ShortVideoDetailActivity) : PlayStateListener {
        private val activityRef: WeakReference<ShortVideoDetailActivity> = WeakReference(activity)
        override fun onPrepare() {
            val activity = activityRef.get()
            if (activity != null) {
                activity.onBufferStartInternal()
            }
        }

        override fun onProgress(progress: Int) {
            val activity = activityRef.get()
            if (activity != null) {
                activity.onProgressChanged(progress)
            }
        }

        override fun onError2() {
            val activity = activityRef.get()
            if (activity != null) {
                activity.onBufferEndInternal()
            }
        }

    }

    private class RenderingStartListener(activity: ShortVideoDetailActivity) : IPlayer.OnRenderingStartListener {
        private val activityRef: WeakReference<ShortVideoDetailActivity> = WeakReference(activity)

        /**
         * The activity may already be gone, hence the safe call.
         */
        override fun onRenderingStart() {
            val activity = activityRef.get()
            activity?.showPlayingState()
        }

    }

    override fun loadData() {
        // Also run again by eventBusHandle after a login.
        loadFirstPage()
    }

    override fun showShareMessage(msg: String, code: Int) {
        showMessage(msg, code)
    }


    /**
     * The input bar is hidden only when the keyboard goes from shown to hidden, including when it
     * is dismissed without sending.
     */
    override fun onGlobalLayout() {
        val layout = findViewById<RelativeLayout>(R.id.mRootView)
        if (isKeyboardVisible(layout)) {
            if (!keyboardShown) {
                keyboardShown = true
            }
        } else {
            if (keyboardShown) {
                keyboardShown = false
                lvContent.visibility = View.GONE
            }
        }
    }

    private fun isKeyboardVisible(rootView: View): Boolean {
        val r = Rect()
        //r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r)
        val dm = rootView.resources.displayMetrics
        // More than 100dp between the root's bottom and the visible frame's bottom counts as the
        // keyboard being open. At density 3 the threshold is 300px; a root bottom of 2200 with a
        // visible bottom of 1400 gives 800, so it counts as visible.
        val heightDiff = rootView.bottom - r.bottom
        return heightDiff > 100 * dm.density
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        if (event is LoginEvent) {
            // On a login event, detail and comments are reloaded only when user info exists and
            // the token is non-empty.
            if (App.userInfoPref != null && ApiManager.token.isNotEmpty()) {
                loadData()
            }
        }
    }
}
