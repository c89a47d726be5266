/*
 * Backs the short-video comment screen: liking, paging comments, posting replies, fetching share
 * info and sharing. Each network method checks the view, shows loading, subscribes to a
 * repository, hides loading and calls a ShortVideoCommentView.View2 callback, registering the
 * subscription with addDisposable. share is different: it runs synchronously, skips the view check
 * and loading, and takes a ShareInfoBean.DataBean such as the one passed to showShareInfo. Two
 * repositories are created lazily, one for video calls and one for share info.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoCommentView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.model.MiscRepository
import com.lantavel.mfstudy.model.ShortVideoRepository
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.tencent.tauth.IUiListener

/**
 * Description: 短视频评论页面
 */
class ShortVideoPresenter2 : BasePresenter<ShortVideoCommentView.View2>() {
    private val videoModel by lazy { ShortVideoRepository() }
    private val settingsModel by lazy { MiscRepository() }


    /**
     * 点赞
     */
    fun like(likeID: String, type: String, position: Int) {
        checkViewAttached()
        getView()?.showLoading(null)
        val state = if (type == "-1") "1" else type
        val disposable = videoModel.likeShortVideo(likeID, state).subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        val code = it.code
                        // Unlike the other methods, the server message is shown whatever the code,
                        // success included.
                        it.msg?.let { msg -> showMessage(msg, code) }
                        // showPraise runs only when data is non-null, and position is echoed back
                        // so the view can update that row.
                        it.data?.let { praiseID -> showPraise(praiseID, type, position) }
                    }
                },
                {
                    getView()?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }
        )
        addDisposable(disposable)
    }

    /**
     * 获取短视频回复
     * @param videoID 短视频id
     * @param startID 分页用id
     * @param pageSize 一页多少条
     */
    fun loadComments(videoID: String, startID: String?, pageSize: Int) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = videoModel.getShortVideoComments(videoID, startID, pageSize).subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        val code = it.code
                        if (code != CommonCodes.SUCCESS)
                            it.msg?.let { msg -> showMessage(msg, code) }
                        // Runs even on a non-success code, with data possibly null.
                        showComment(it.data, startID)
                    }
                },
                {
                    getView()?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        // A null list signals that this page failed.
                        showComment(null, startID)
                    }

                }
        )
        addDisposable(disposable)
    }

    /**
     * 发布回复
     * @param videoID 短视频id
     * @param content 回复内容
     * @param replyID 回复的评论id，可为空
     */
    fun postComment(videoID: String, content: String, replyID: String?, replyName: String?) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = videoModel.postShortVideoComment(videoID, content, replyID, replyName).subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        val code = it.code
                        if (code != CommonCodes.SUCCESS)
                            it.msg?.let { msg -> showMessage(msg, code) }
                        // The reply result is delivered whenever data is non-null, even if the
                        // code was not success.
                        it.data?.let { data -> showReplyResult(data, replyID, replyName) }
                    }
                },
                {
                    getView()?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }
        )
        addDisposable(disposable)
    }

    /**
     * 获取短视频分享信息
     */

    fun loadShareInfo() {
        checkViewAttached()
        getView()?.showLoading(null)
        // Share settings are requested by the fixed key "short_video_share".
        val disposable = settingsModel.getShareInfo("short_video_share").subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        // A non-success response shows no message; the view hears only if data is
                        // present.
                        if (it != null) {
                            it.data?.let { data -> showShareInfo(data) }
                        }
                    }
                },
                {
                    // Errors are silent here; loading is hidden and nothing else happens.
                    getView()?.apply {
                        hideLoading()
                    }
                }
        )
        addDisposable(disposable)
    }


    /**
     * Needs a non-empty url in dataBean; otherwise nothing is shared and a TIP message is shown.
     */
    fun share(activity: Activity, channel: ShareChannel, listener: IUiListener, dataBean: ShareInfoBean.DataBean) {
        // Mapping null to "" lets the single isEmpty check reject both null and empty URLs.
        val shareUrl = dataBean.url ?: ""
        if (!TextUtils.isEmpty(shareUrl)) {
            val title = dataBean.title
            val desc = dataBean.desc
            // A null logo URL is replaced by "", while title and desc are forwarded as they are.
            val logo = dataBean.logo ?: ""
            // The bundled ic_logo bitmap is decoded on every share call and sent along with the
            // logo URL.
            val logoBitmap: Bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
            ShareHelper.getInstance().share(activity, channel, title, desc, logo
                    , logoBitmap, shareUrl, listener)
        } else {
            getView()?.showMessage("分享参数异常", CommonCodes.TIP)
        }
    }
}
