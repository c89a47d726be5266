/*
 * Shows a paged list of short videos and plays one at a time in a single floating player layer
 * placed over the row being played. loadData resets the page and calls refreshData, which stops
 * playback and asks the presenter for a notify header (when a token exists) and then the video
 * page. The presenter's show* callbacks fill the adapter and request play info, and
 * showVideoPlayer positions the layer and starts playback once the mobile-data rule allows it.
 * Scrolling shifts the layer by the scroll delta, and on idle it picks the row to play again.
 * playedPos, selectedView, topSpace, isLoading and isAgreeUse4G are shared by all these paths, so
 * their resets must stay in step.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorCode
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.VidAuth
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoDetailView
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.DensityUtils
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
import com.lantavel.mfstudy.ui.adapter.ShortVideoListAdapter
import com.lantavel.mfstudy.ui.widget.CommentInputDialog
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.RoundCornerOutline
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.ui.widget.player.PlayerController
import com.lantavel.mfstudy.ui.widget.player.PlayerNetworkUtils
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.listener.PlayStateListener
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog

import java.lang.ref.WeakReference
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the presenter's View2 callbacks and the share result callback; all list, comment,
 * like and share requests go through mPresenter and come back through the show* overrides below.
 */
class ShortVideoListActivity : BaseRefreshListActivity(), ShortVideoDetailView.View2, ShareResultCallback {
    /**
     * True from requestVideoPage until showVideoItem runs, so the scroll listener cannot request a
     * second page while one is in flight.
     */
    private var isLoading = false

    /**
     * Set by clearNewVideoMark when the notify header is removed; onResume consumes it once and
     * re-picks the video instead of resuming the old one.
     */
    private var isRestore = false

    /**
     * Three states: null means not asked yet, so the mobile-data dialog is shown; false means
     * declined, so playback is skipped; true means play without asking.
     */
    private var isAgreeUse4G: Boolean? = null

    private var shareInfo: ShareInfoBean.DataBean? = null

    /**
     * Row view that the player layer is aligned to; found by adapter position, so it is null when
     * that row is not laid out.
     */
    private var selectedView: View? = null

    /**
     * Top margin of the player layer in px: row top + 73dp + height of the row's tv_content. For
     * example, top 200, 73dp = 219 at density 3, text height 60 gives 479. Zero means "not
     * computed yet" in showVideoPlayer.
     */
    private var topSpace = 0

    private var aliVcMediaController: PlayerController? = null

    private var vVideo: SurfaceView? = null

    /**
     * The single player layout, moved between rows rather than created per row.
     */
    private var fPlayer: RelativeLayout? = null

    /**
     * Built on first use in showResult and then reused for every video.
     */
    private var dialogShowInput: CommentInputDialog? = null

    /**
     * Adapter position being played, or -1 (the same value as RecyclerView.NO_POSITION) when none;
     * stopPlayer only pauses when this is not -1.
     */
    private var playedPos = -1

    private val mVideoAdapter: ShortVideoListAdapter by lazy { ShortVideoListAdapter(this) }

    private val mCommentAdapter: ShortVideoCommentAdapter by lazy { ShortVideoCommentAdapter(this) }

    /**
     * Last comment page requested; reset to 1 when the comment dialog opens and raised by
     * onLoadMore.
     */
    private var commentMaxSize = 1

    private val mPresenter: ShortVideoPresenter by lazy { ShortVideoPresenter() }

    override fun bindViews() {
    }

    override fun initViews() {
        // Accessing mPresenter creates it here and sets this activity as the target of its show*
        // callbacks.
        mPresenter.setView(this)
        super.initViews()
        findViewById<TitleBarView>(R.id.title_bar).setTitle(R.string.short_video)
        findViewById<TitleBarView>(R.id.title_bar).setRightIcon(R.mipmap.ic_message)
        initListeners()
        initPlayerView()
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        val map = HashMap<String, Int>()
        // Spacing map read by RecyclerViewSpacesItemDecoration; only a bottom gap is set, sized
        // from divider_height_strong.
        map["bottom_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt()
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(RecyclerViewSpacesItemDecoration(map))
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mVideoAdapter
    }

    @SuppressLint("InflateParams")
    private fun initPlayerView() {
        aliVcMediaController = PlayerController(this)
        // Inflated with no parent, so it has no layout params until addView below gives it
        // FrameLayout params; the scroll listener and showVideoPlayer cast to
        // FrameLayout.LayoutParams and depend on that.
        fPlayer = layoutInflater.inflate(R.layout.item_short_video_surface, null) as RelativeLayout
        // Play/pause toggle: the icon is switched before the controller call, and start/pause are
        // chosen from the controller's current isPlaying.
        fPlayer?.findViewById<ImageView>(R.id.iv_state)?.setOnClickListener { view ->
            aliVcMediaController?.let {
                if (it.isPlaying) {
                    (view as ImageView).setImageResource(R.mipmap.ic_start_4)
                    it.pause()
                } else {
                    (view as ImageView).setImageResource(R.mipmap.ic_stop_4)
                    it.start()
                }
            }
        }

        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Added after the list inside fContent, so it draws over the rows; it starts at top margin
        // 0 until showVideoPlayer moves it.
        findViewById<FrameLayout>(R.id.fContent).addView(fPlayer, params)
        vVideo = fPlayer!!.findViewById<SurfaceView>(R.id.surfaceView)
        // View outlines and clipToOutline exist only from Lollipop, so older devices get square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vVideo?.outlineProvider = RoundCornerOutline(DensityUtils.dp2px(this, 4f))
            vVideo?.clipToOutline = true
        }
        aliVcMediaController?.setSurfaceView(vVideo)
        // Each listener is a holder that keeps the activity only through a WeakReference.
        aliVcMediaController?.setOnErrorListener(ErrorListenerHolder(this))
        aliVcMediaController?.setOnCompletionListener(CompletionListenerHolder(this))
        aliVcMediaController?.setOnPlayStateListener(PlayerEventHolder(this))
        aliVcMediaController?.setOnRenderingStartListener(RenderingStartHolder(this))
    }

    private fun initListeners() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                val intent = Intent(this@ShortVideoListActivity, ShortVideoNotifyListActivity::class.java)
                startIntent(intent)
                clearNewVideoMark()
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Moves the layer with the content: scrolling up by dy 30 turns a top margin of
                // 479 into 449, so the layer stays over the same row.
                val params = fPlayer?.layoutParams as FrameLayout.LayoutParams
                params.setMargins(0, params.topMargin - dy, 0, 0)
                fPlayer?.layoutParams = params

            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Paging and video choice only happen once scrolling has stopped.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastPosition = (findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // The next page is requested only when the last row is visible, isHasMore is
                    // false and no request is pending. With 10 videos held, 10 received and total
                    // 35, showVideoItem sets isHasMore to 20 >= 35 = false, so reaching the end
                    // loads the next page; with total 20 it is true and no request is made.
                    if ((lastPosition + 1) == mVideoAdapter.itemCount && !mVideoAdapter.isHasMore && !isLoading) {
                        // Moves to the next page. If the page comes back empty, showVideoItem
                        // steps it back by one.
                        page += 1
                        requestVideoPage()
                    }
                    // Runs after any page request so the played video follows the new scroll
                    // position.
                    chooseAnyRecycleVideo()
                }
            }
        })

        mVideoAdapter.setListener(object : ShortVideoListAdapter.ListActionListener {
            override fun onNotifyClick() {
                val intent = Intent(this@ShortVideoListActivity, ShortVideoNotifyListActivity::class.java)
                startIntent(intent)
                clearNewVideoMark()
            }

            override fun onVideoClick(data: ShortVideoListBean.DataBean) {
            }

            // Video likes are sent with owner "0"; comment likes from the list use "1", and
            // showPraise routes on the owner it gets back.
            override fun onLikeClick(data: ShortVideoListBean.DataBean?, pos: Int) {
                val id = data?.id
                id?.let {
                    mPresenter.likeVideo(it, "0", pos)
                }
            }

            // Opens the comment dialog for this video: comment paging restarts at page 1, old
            // comments are cleared, and the title uses the item's replies count.
            override fun onShareClick(item: ShortVideoListBean.DataBean?, pos: Int) {
                val videoId = item?.id
                videoId?.let {
                    commentMaxSize = 1
                    mCommentAdapter.clear()
                    showResult(it, "共${item?.replies}条评论")
                    mPresenter.loadComments(it, null, commentMaxSize)
                }

            }

            override fun onMoreClick(item: ShortVideoListBean.DataBean?, pos: Int) {
                // Share info is fetched once and cached; the first tap loads it, and showShareInfo
                // opens the dialog when it arrives.
                if (shareInfo != null) {
                    showShareDialog()
                } else {
                    mPresenter.loadShareInfo()
                }
            }

            override fun onCommentLikeClick(item: ShortVideoCommentListBean.Comment?, pos: Int) {
                val resultID = item?.id
                resultID?.let {
                    mPresenter.likeVideo(it, "1", pos)
                }
            }

            override fun onCommentsClick(pos: Int) {

                // On mobile data without the saved preference, a previous decline (false) is reset
                // to null, so tapping a row asks again instead of staying silent.
                if (PlayerNetworkUtils.isMobileNetwork(this@ShortVideoListActivity) && !App.can4GPlayVideoPref) {
                    if (isAgreeUse4G != null && !isAgreeUse4G!!) {
                        isAgreeUse4G = null
                    }
                }
                val mLayoutManager = findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager
                // Measures the layer position from the tapped row before playAt, so
                // showVideoPlayer uses this row's offset.
                selectedView = mLayoutManager.findViewByPosition(pos)

                selectedView?.let {
                    topSpace = it.top + DensityUtils.dp2px(this@ShortVideoListActivity, 73f)
                    topSpace += it.findViewById<CustomTextView>(R.id.tv_content).height
                }
                playAt(pos)
            }
        })
    }

    /**
     * 清除新消息标记，返回时重新选择要播放的视频
     */
    private fun clearNewVideoMark() {
        // Only acts when a header exists; isRestore then makes onResume choose the video again,
        // because removing the header shifts the rows.
        if (mVideoAdapter.hasNotifyData()) {
            mVideoAdapter.setNotifyData(null)
            isRestore = true
        }
    }

    /**
     * topSpace is cleared so the first video's offset is measured afresh from its row.
     */
    override fun refreshData() {
        topSpace = 0
        readyPlay()
        loadNotifyOrVideos()
    }

    /**
     * Also called from the login event, so a new login reloads from page 1 with the notify header.
     */
    public override fun loadData() {
        page = 1
        refreshData()
    }

    /**
     * 已登录时先请求消息通知，否则直接请求视频列表
     */
    private fun loadNotifyOrVideos() {
        // A logged-in user gets the notify header first and showNotify then requests the videos;
        // otherwise the videos are requested directly. Both paths set isHasMore to false first.
        if (!TextUtils.isEmpty(ApiManager.token)) {
            mPresenter.loadNotify()
        } else {
            mVideoAdapter.isHasMore = false
            requestVideoPage()
        }
    }

    private fun requestVideoPage() {
        isLoading = true
        mPresenter.loadVideoList(page)
    }

    override fun showVideoItem(item: ShortVideoListBean.DataItem?) {
        // Cleared before anything else so that an empty or failed page still lets the scroll
        // listener try again.
        isLoading = false
        stopRefreshing()

        val data = item?.data
        if (data != null && data.isNotEmpty()) {
            // total arrives as a string; null or an unparsable value gives 0, which makes
            // isHasMore true for any non-empty page and so stops further paging.
            val total: Int = try {
                val total = item.total

                if (null != total) {
                    Integer.parseInt(total)
                } else {
                    0
                }

            } catch (e: Exception) {
                0
            }

            // Compares what the adapter will hold after this page with the server total, e.g. 10 +
            // 10 >= 35 is false.
            mVideoAdapter.isHasMore = mVideoAdapter.videoCount + data.size >= total
            // Page 1 replaces the list, as on refresh or login; later pages append.
            if (page == 1) {
                mVideoAdapter.setVideos(data)
            } else {
                mVideoAdapter.addVideos(data)
            }

        } else {
            // An empty page steps back so the next scroll to the end asks for the same page again;
            // page 1 is never lowered.
            if (page > 1) {
                page -= 1
            }
        }

        // Shows the empty state only when the adapter has no rows at all.
        if (mVideoAdapter.itemCount == 0) {
            statusView?.showEmpty()
        } else {
            statusView?.showContent()
            //判断自动播放位置
            if (page == 1) {
                // With a notify header at position 0 the first video is at 1. Autoplay is only set
                // up for page 1, so appending later pages does not interrupt the current video.
                playedPos = if (mVideoAdapter.hasNotifyData()) 1 else 0
                val videoKey = mVideoAdapter.getVideo(playedPos).video_key
                videoKey?.let {
                    mPresenter.loadPlayInfo(it)
                }
            }
        }

    }

    override fun showNotify(item: ShortVideoNotifyBean.DataBean?) {
        // The header is stored before the video request so showVideoItem can account for it when
        // picking the autoplay position.
        mVideoAdapter.setNotifyData(item)
        mVideoAdapter.isHasMore = false
        requestVideoPage()
    }

    override fun showVideoInfo(data: ShortVideoListBean.DataBean) {
    }

    /**
     * 点赞
     */
    override fun showPraise(url: String, owner: String, pos: Int) {
        // An owner of "-1" marks a comment like and updates the comment adapter; any other owner
        // updates the video row at pos.
        if (owner == "-1") {
            mCommentAdapter.updateLikeStatus(url, pos)
        } else {
            mVideoAdapter.updateLike(url, owner, pos)
        }
    }

    /**
     * 请求播放信息
     */
    override fun showPlayInfo(sign: ShortVideoPlayInfoBean.DataBean) {
        // The play info is stored on the adapter as well as shown, so returning to the row later
        // can reuse it through playAt.
        mVideoAdapter.setPlayInfo(sign)
        showVideoPlayer(sign)
    }

    /**
     * 评论列表
     */
    override fun showComment(item: ShortVideoCommentListBean.DataBean?, owner: String?) {
        // A null owner means a top-level comment page; otherwise the items are replies under the
        // comment identified by owner.
        if (owner == null) {
            mCommentAdapter.addPage(item)
        } else {
            mCommentAdapter.appendSubComments(item, owner)
        }
    }

    /**
     * 显示评论框-列表
     */
    private fun showResult(videoId: String, title: String) {
        // The dialog is sized from the display height only when first built; later calls reset the
        // input, set the video id and replace the listener, so callbacks always act on the current
        // video.
        if (dialogShowInput == null) {
            // 弹出输入框
            val display = windowManager.defaultDisplay
            dialogShowInput = CommentInputDialog(this, title, true, display.height, mCommentAdapter)
        }
        dialogShowInput?.resetInput()
        dialogShowInput?.setVideoId(videoId)

        dialogShowInput?.setListener(object : CommentInputDialog.CommentActionListener {
            override fun onSendComment(id: String, comment: String, uuid: String?, isPublic: String?) {
                mPresenter.postComment(id, comment, isPublic, uuid)
            }

            override fun onLoadReplies(uuid: String, commentId: String?, pos: Int) {
                mPresenter.loadComments(uuid, commentId, pos)
            }

            override fun onLoadMore(videoID: String) {
                // Loads the next page only while the adapter reports a later lastPage: with
                // lastPage 3 and commentMaxSize 1, page 2 is requested, then page 3, then nothing.
                if (mCommentAdapter.lastPage > commentMaxSize) {
                    commentMaxSize++
                    mPresenter.loadComments(videoID, null, commentMaxSize)
                }
            }

            override fun onLikeComment(uuid: String, owner: String, pos: Int) {
                mPresenter.likeVideo(uuid, owner, pos)
            }
        })

        dialogShowInput?.setCanceledOnTouchOutside(true)
        dialogShowInput?.show()
    }

    /**
     * 显示评论框-提交后显示结果
     */
    override fun showReplyResult(newComment: ShortVideoCommentListBean.Comment, parentId: String?, uuid: String?) {
        // The video's reply count is raised and the dialog title updated only when the comment
        // carries its video id; the comment is added to the list either way.
        val id = newComment.short_video_id
        id?.let {
            val count = mVideoAdapter.incrementReplies(it)
            val title = "共$count" + "条评论"
            dialogShowInput?.setTitle(title)
        }
        mCommentAdapter.addComment(newComment, uuid)
    }

    /**
     * 点击分享
     */
    override fun showShareInfo(info: ShareInfoBean.DataBean) {
        shareInfo = info
        showShareDialog()
    }

    private fun showShareDialog() {
        // Reports an error message instead of opening the dialog when no share info has been
        // received.
        if (shareInfo != null) {
            ShareDialog(this, PlayerSize.Small, null, 2, object : ShareDialog.ShareCallback {
                override fun onShareError(msg: String, type: Int) {
                    showToast(msg)
                }

                override fun onShare(value: ShareChannel) {
                    mPresenter.share(this@ShortVideoListActivity, value, this@ShortVideoListActivity, shareInfo!!)
                }
            })
        } else {
            showMessage("分享参数错误", CommonCodes.ERROR)
        }
    }

    /**
     * 重置播放状态并隐藏播放器
     */
    private fun readyPlay() {
        // Stops first while playedPos still holds the old position, because stopPlayer only pauses
        // when playedPos is not -1; the layer is hidden until a new video is chosen.
        stopPlayer()
        playedPos = -1
        fPlayer?.visibility = View.GONE
    }

    private fun stopPlayer() {
        if (playedPos != -1) {
            // Re-creates the controller if onDestroy has cleared it, so the pause call always has
            // a target.
            if (aliVcMediaController == null) {
                aliVcMediaController = PlayerController(this)
            }
            aliVcMediaController?.pause()
        }
    }

    /**
     * 根据滚动情况，确定应该播放那一个视频
     */
    private fun chooseAnyRecycleVideo() {
        val mLayoutManager = findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager
        // Picks the video for the current scroll position and positions the layer over it.
        var firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
        // Nothing visible, or only the notify header present: && binds tighter than ||, so either
        // case stops playback and hides the layer.
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || mVideoAdapter.hasNotifyData() && mVideoAdapter.itemCount <= 1) {
            stopPlayer()
            playedPos = firstVisibleItemPosition
            fPlayer?.visibility = View.GONE
            return
        }
        // Skips the header row so a video position is chosen.
        if (firstVisibleItemPosition == 0 && mVideoAdapter.hasNotifyData()) {
            firstVisibleItemPosition += 1
        }
        var realPos = firstVisibleItemPosition
        selectedView = mLayoutManager.findViewByPosition(realPos)
        realPos = firstVisibleItemPosition
        selectedView?.let {
            topSpace = it.top + DensityUtils.dp2px(this, 73f)
            topSpace += it.findViewById<CustomTextView>(R.id.tv_content).height
            // If the layer would start above the list (for example top -400 + 219 + 60 = -121) and
            // this is not the last video, the next row is used instead.
            if (topSpace < 0 && firstVisibleItemPosition < mVideoAdapter.videoCount - 1) {
                //如果第一个显示的item的顶部小于显示区域（就是被滚开了）就使用下一个显示
                realPos += 1
            }
        }
        // When the next row was chosen, topSpace is measured from that row so the layer lines up
        // with it.
        if (firstVisibleItemPosition != realPos) {
            selectedView = mLayoutManager.findViewByPosition(realPos)
            selectedView?.let {
                topSpace = it.top + DensityUtils.dp2px(this, 73f)
                topSpace += it.findViewById<CustomTextView>(R.id.tv_content).height
            }
        }
        // Keeps the same video playing when the scroll settles on it again.
        if (playedPos != realPos) {
            playAt(realPos)
        }
    }

    private fun playAt(pos: Int) {
        // Stops the old video before playedPos changes, then hides the layer until the new one
        // starts rendering.
        stopPlayer()
        playedPos = pos
        val item = mVideoAdapter.getVideo(playedPos)
        fPlayer?.visibility = View.GONE

        // Uses the play info cached on the item if present; otherwise fetches it, and showPlayInfo
        // continues from there.
        if (item.sign == null) {
            item.video_key?.let {
                mPresenter.loadPlayInfo(it)
            }
        } else {
            showVideoPlayer(item.sign!!)
        }
    }

    private fun showVideoPlayer(sign: ShortVideoPlayInfoBean.DataBean) {
        // Nothing is shown when no position is selected, for example after readyPlay.
        if (playedPos != RecyclerView.NO_POSITION) {
            // Falls back to the row at playedPos, e.g. for the first-page autoplay, where no row
            // was measured yet.
            if (null == selectedView) {
                val mLayoutManager = findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager
                selectedView = mLayoutManager.findViewByPosition(playedPos)
            }
            selectedView?.let {
                // A value already computed by scrolling or tapping is kept; only zero is measured
                // again.
                if (topSpace == 0) {
                    topSpace = it.top + DensityUtils.dp2px(this, 73f)
                    topSpace += it.findViewById<CustomTextView>(R.id.tv_content).height
                }

                val params = fPlayer?.layoutParams as FrameLayout.LayoutParams
                params.setMargins(0, topSpace, 0, 0)
                // The layer is as tall as the cover image plus 40dp, and the surface takes the
                // cover's exact size.
                params.height = it.findViewById<ImageView>(R.id.iv_cover).height + DensityUtils.dp2px(this, 40f)
                val vVideoParams = vVideo?.layoutParams
                vVideoParams?.width = it.findViewById<ImageView>(R.id.iv_cover).width

                vVideoParams?.height = it.findViewById<ImageView>(R.id.iv_cover).height

                val current = mVideoAdapter.getVideo(playedPos)
                // Play info arrives asynchronously; if the user has moved on to another video by
                // then, the response is dropped and nothing plays.
                if (current.video_key != sign.video_key) {
                    return
                }
                current.sign = sign

                // On mobile data without the saved preference, the user is asked once. Declining
                // leaves isAgreeUse4G false, so later videos stay silent until onCommentsClick
                // resets it.
                if (PlayerNetworkUtils.isMobileNetwork(this) && !App.can4GPlayVideoPref) {
                    if (isAgreeUse4G == null) {
                        showDialog(getString(R.string.warn_tip), "当前为非Wifi环境，继续播放会消耗手机流量", "暂停播放",
                                "继续播放", DialogInterface.OnClickListener { arg0, arg1 ->
                            isAgreeUse4G = false
                            arg0.dismiss()
                        }, DialogInterface.OnClickListener { arg0, arg1 ->
                            isAgreeUse4G = true
                            startPlayback(sign)
                            arg0.dismiss()
                        })

                    } else if (isAgreeUse4G!!) {
                        startPlayback(sign)
                    }
                } else {
                    startPlayback(sign)
                }
            }
        }
    }

    /**
     * The layer is INVISIBLE rather than GONE so it keeps its layout while loading;
     * showPlayingOverlay makes it VISIBLE once the first frame renders.
     */
    private fun startPlayback(it: ShortVideoPlayInfoBean.DataBean) {
        aliVcMediaController?.setAutoPlay(true)
        val vidAuth = buildVidAuth(it)
        aliVcMediaController?.setVidAuth(vidAuth)
        fPlayer?.visibility = View.INVISIBLE
    }

    /**
     * Builds the player source from the video key and its play auth.
     */
    private fun buildVidAuth(it: ShortVideoPlayInfoBean.DataBean): VidAuth {
        val vidAuth = VidAuth()
        vidAuth.vid = it.video_key
        vidAuth.playAuth = it.playAuth
        return vidAuth
    }

    /**
     * The holder classes keep only a weak reference, so the controller's listeners do not keep the
     * activity alive; after collection, callbacks are ignored.
     */
    private class ErrorListenerHolder(activity: ShortVideoListActivity) : IPlayer.OnErrorListener {
        private val activityRef: WeakReference<ShortVideoListActivity> = WeakReference(activity)

        override fun onError(errorInfo: ErrorInfo) {
            activityRef.get()?.handlePlayerError(errorInfo)
        }
    }

    private class CompletionListenerHolder(activity: ShortVideoListActivity) : IPlayer.OnCompletionListener {
        private val activityRef: WeakReference<ShortVideoListActivity> = WeakReference(activity)

        override fun onCompletion() {
            activityRef.get()?.onPlayCompletion()
        }
    }

    /**
     * Maps the player's prepare, progress and onError2 events onto the activity's start, progress
     * and pause handlers.
     */
    private class PlayerEventHolder(activity: ShortVideoListActivity) : PlayStateListener {
        private val activityRef: WeakReference<ShortVideoListActivity> = WeakReference(activity)

        override fun onPrepare() {
            activityRef.get()?.onPlayerStart()
        }

        override fun onProgress(percentage: Int) {
            activityRef.get()?.onProgressChanged(percentage)
        }

        override fun onError2() {
            activityRef.get()?.onPlayerPause()
        }
    }

    private class RenderingStartHolder(activity: ShortVideoListActivity) : IPlayer.OnRenderingStartListener {
        private val activityRef: WeakReference<ShortVideoListActivity> = WeakReference(activity)

        /**
         * The first rendered frame is the point where the layer is shown with the pause icon.
         */
        override fun onRenderingStart() {
            activityRef.get()?.showPlayingOverlay()
        }
    }

    private fun onPlayerStart() {
    }

    private fun onProgressChanged(progress: Int) {
    }

    private fun onPlayCompletion() {
    }

    private fun onPlayerPause() {
    }

    private fun resumePlayback() {
        // Chooses the video again from the current scroll position after the header was removed.
        chooseAnyRecycleVideo()

    }

    private fun handlePlayerError(info: ErrorInfo) {
        val value = info.code.value
        val value1 = ErrorCode.ERROR_SERVER_POP_UNKNOWN.value
    }

    private fun showPlayingOverlay() {
        // Switches to the pause icon at the same moment the layer becomes visible.
        fPlayer?.findViewById<ImageView>(R.id.iv_state)?.setImageResource(R.mipmap.ic_stop_4)
        fPlayer?.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        //恢复逻辑
        if (isRestore) {
            isRestore = false
            resumePlayback()
        } else if (PlayerNetworkUtils.isMobileNetwork(this) && !App.can4GPlayVideoPref) {
            // On mobile data without the preference, playback resumes only if the user already
            // agreed.
            if (isAgreeUse4G == true) {
                fPlayer?.findViewById<ImageView>(R.id.iv_state)?.setImageResource(R.mipmap.ic_stop_4)
                aliVcMediaController?.setAutoPlay(true)
                aliVcMediaController?.start()
            }
        } else {
            fPlayer?.findViewById<ImageView>(R.id.iv_state)?.setImageResource(R.mipmap.ic_stop_4)
            aliVcMediaController?.setAutoPlay(true)
            aliVcMediaController?.start()
        }


    }

    /**
     * Autoplay is turned off along with the pause, so the player does not start again by itself
     * while the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        aliVcMediaController?.setAutoPlay(false)
        aliVcMediaController?.pause()
    }

    override fun onDestroy() {
        //释放资源
        aliVcMediaController?.release()
        aliVcMediaController = null
        super.onDestroy()
    }

    override fun showShareMessage(msg: String, type: Int) {
        showMessage(msg, type)
    }

    /**
     * Runs on the main thread; after a login it reloads only when user info and a non-empty token
     * are both present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        if (event is LoginEvent) {
            if (App.userInfoPref != null && ApiManager.token.isNotEmpty()) {
                loadData()
            }
        }
    }
}
