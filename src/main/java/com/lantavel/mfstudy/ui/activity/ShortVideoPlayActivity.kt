/*
 * Plays a swipeable list of short videos passed in the launch intent and connects the player's
 * like, comment and share taps to a presenter, which reports back through the View2 callbacks. The
 * intent extras supply the start index and the video list, and loadData hands both to the player.
 * All videos share one reused comment dialog and one comment adapter, and commentPage records
 * which page of top-level comments has been requested. Share info is fetched once and then cached.
 * Like and reply results update the player or the adapter, and the new counts are posted on the
 * EventBus.
 */
package com.lantavel.mfstudy.ui.activity

import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoCommentView
import com.lantavel.mfstudy.event.VideoStatsParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.ScreenUtils
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean
import com.lantavel.mfstudy.presenter.ShortVideoPresenter2
import com.lantavel.mfstudy.ui.adapter.ShortVideoCommentAdapter
import com.lantavel.mfstudy.ui.adapter.ShortVideoPlayerAdapter
import com.lantavel.mfstudy.ui.widget.CommentInputDialog
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.ShortVideoPlayerView
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog

/**
 * 短视频播放页
 */
class ShortVideoPlayActivity : BaseActivity(), ShortVideoCommentView.View2, ShareResultCallback {

    /**
     * The start index in dataList, or -1 when the extra is missing; it is read lazily on first use
     * in loadData.
     */
    private val position: Int by lazy {
        intent.getIntExtra("data_position", -1)
    }
    /**
     * Falls back to an empty list when the extra is absent, so the player always receives a
     * non-null list.
     */
    private val dataList: ArrayList<ShortVideoBean.DataItem> by lazy {
        if (null != intent.getSerializableExtra("data_bean"))
            intent.getSerializableExtra("data_bean") as ArrayList<ShortVideoBean.DataItem>
        else arrayListOf()
    }
    private val mCommentAdapter by lazy {
        ShortVideoCommentAdapter(this)
    }
    private val mPresenter by lazy {
        ShortVideoPresenter2()
    }
    private lateinit var videoPlayView: ShortVideoPlayerView
    /**
     * The one-based page of top-level comments; it is reset to 1 on every comment tap and raised
     * only by onLoadMore.
     */
    private var commentPage: Int = 1
    /**
     * Built on the first comment tap and reused for every later video.
     */
    private var commentDialog: CommentInputDialog? = null
    /**
     * Stays null until showShareInfo stores it; while null, a share tap asks the presenter to load
     * it.
     */
    private var shareInfo: ShareInfoBean.DataBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_set_pwd_step

    override fun initViews() {
        // The view is attached before initListeners so that any tap can call back into this
        // screen.
        mPresenter.setView(this)
        initVideoPlayer()
        initListeners()
    }

    private fun initVideoPlayer() {
        videoPlayView = findViewById(R.id.video_play)

        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = ScreenUtils.getScreenHeight(this)
        val scale = screenHeight.toFloat() / screenWidth
        // For example, 1080x2340 gives 2.17, so the player height becomes 2340 minus the
        // navigation bar height; 1080x1920 gives 1.78, which leaves the layout height unchanged.
        if (scale > 2) {
            val navigationHeight = ScreenUtils.getNavigationHeight(this)
            val playHeight = screenHeight - navigationHeight
            val layoutParams = videoPlayView.layoutParams
            layoutParams.height = playHeight
            videoPlayView.layoutParams = layoutParams
        }
    }

    override fun bindViews() {

    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        videoPlayView.setOnShortVideoItemListener(
            object : ShortVideoPlayerAdapter.ItemActionListener {
                override fun onLikeClick(item: ShortVideoBean.DataItem?, position: Int) {
                    if (null == item) return
                    val id = item.id ?: return

                    // The type "0" marks a video like; showPraise sends every type other than "-1"
                    // to the player.
                    mPresenter.like(id, "0", position)
                }

                override fun onCommentClick(item: ShortVideoBean.DataItem?, position: Int) {
                    if (null == item) return
                    val id = item.id ?: return

                    commentPage = 1
                    // Cleared first so that page 1 of this video does not get appended to the
                    // previous video's comments.
                    mCommentAdapter.clear()

                    showResult(id, "共" + item.replies + "条评论")

                    mPresenter.loadComments(id, null, commentPage)
                }

                override fun onShareClick(item: ShortVideoBean.DataItem?, position: Int) {
                    // Uses the cached info if present; otherwise showShareInfo opens the dialog
                    // once the info has loaded.
                    shareInfo?.run {
                        showShareDialog()
                    } ?: run {
                        mPresenter.loadShareInfo()
                    }
                }
            }
        )
    }

    override fun loadData() {
        // toList passes a copy, so the player's list is separate from dataList.
        videoPlayView.setData(dataList.toList(), position)
    }

    override fun onResume() {
        super.onResume()
        videoPlayView.resume()
    }

    override fun onPause() {
        super.onPause()
        videoPlayView.pause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // The player is released before the base class tears the activity down.
        videoPlayView.release()
        super.onDestroy()
    }

    private fun showResult(id: String, result: String) {
        if (commentDialog == null) {
            val d = windowManager.defaultDisplay //获取屏幕宽、高用
            commentDialog = CommentInputDialog(
                this,
                result,
                true,
                d.height,
                mCommentAdapter
            )
        }
        // Because the dialog is reused, each tap clears the input, sets the current video id and
        // replaces the listener.
        commentDialog?.resetInput()
        commentDialog?.setVideoId(id)

        commentDialog?.setListener(object : CommentInputDialog.CommentActionListener {
            override fun onLoadMore(videoID: String) {
                // A further page loads only while the adapter's lastPage is above commentPage;
                // with lastPage 3 and commentPage 3, nothing more is requested.
                if (mCommentAdapter.lastPage > commentPage) {
                    commentPage++
                    mPresenter.loadComments(videoID, null, commentPage)
                }
            }

            override fun onLoadReplies(videoID: String, commentID: String?, pos: Int) {
                mPresenter.loadComments(videoID, commentID, pos)
            }

            override fun onSendComment(
                videoID: String,
                content: String,
                pid: String?,
                reply_to_user_id: String?
            ) {
                mPresenter.postComment(
                    videoID, content, reply_to_user_id, pid
                )
            }

            override fun onLikeComment(commentID: String, type: String, pos: Int) {
                // Passes on the type from the dialog; showPraise uses "-1" to route the result to
                // the comment adapter.
                mPresenter.like(commentID, type, pos)
            }
        })

        commentDialog?.setCanceledOnTouchOutside(true)
        commentDialog?.show()
    }

    override fun showShareInfo(info: ShareInfoBean.DataBean) {
        shareInfo = info
        showShareDialog()
    }

    private fun showShareDialog() {
        if (null != shareInfo) {
            ShareDialog(this, PlayerSize.Small, null,
                2, object : ShareDialog.ShareCallback {

                    override fun onShareError(msg: String, code: Int) {
                        showToast(msg)
                    }

                    override fun onShare(value: ShareChannel) {
                        // The activity is passed twice, once as the context argument and once as
                        // the ShareResultCallback argument.
                        mPresenter.share(
                            this@ShortVideoPlayActivity,
                            value, this@ShortVideoPlayActivity, shareInfo!!
                        )
                    }
                })
        } else {
            showMessage("分享参数错误", CommonCodes.ERROR)
        }
    }

    override fun showComment(bean: ShortVideoCommentListBean.DataBean?, pid: String?) {
        // A null pid means a page of top-level comments; otherwise the replies are placed under
        // comment pid.
        if (null == pid) {
            // 主评论
            mCommentAdapter.addPage(bean)
        } else {
            // 子评论
            mCommentAdapter.appendSubComments(bean, pid)
        }
    }

    override fun showPraise(isLike: String, type: String, pos: Int) {
        // The type "-1" updates a comment row at pos. Any other type updates the video at player
        // position pos and posts its likes and is_like with an empty replies field.
        if ("-1" == type) {
            mCommentAdapter.updateLikeStatus(isLike, pos)
        } else {
            videoPlayView.updateLikeState(isLike, pos)

            val item = videoPlayView.getItem(pos)
            if (item.id != null && item.likes != null && item.is_like != null) {
                EventBus.post(VideoStatsParams(item.id, "", item.likes!!, item.is_like!!))
            }
        }
    }

    override fun showReplyResult(
        data: ShortVideoCommentListBean.Comment,
        replyCount: String?,
        pid: String?
    ) {
        // The displayed count comes from the player's getRepliesById, not from replyCount; the
        // stats event carries the count with empty like fields.
        data.short_video_id?.let { videoId ->
            val replies = videoPlayView.getRepliesById(videoId)
            replies?.let {
                commentDialog?.setTitle("共" + it + "条评论")
                EventBus.post(VideoStatsParams(videoId, it, "", ""))
            }
        }

        // The new comment is added after the title update, using pid to place it under its parent
        // when set.
        mCommentAdapter.addComment(data, pid)
    }

    override fun showShareMessage(msg: String, code: Int) {
        showMessage(msg, code)
    }
}
