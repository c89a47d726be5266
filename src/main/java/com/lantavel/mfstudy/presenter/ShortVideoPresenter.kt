/*
 * Drives the short-video detail screen: each load method calls checkViewAttached, shows loading,
 * subscribes to a repository call and routes the response back to the view. Video lists, details,
 * notifications, playback info, likes and comments come from ShortVideoRepository, while share
 * text comes from MiscRepository; both repositories are created lazily on first use. Every
 * subscription is handed to addDisposable. Sharing is separate: share takes a DataBean, such as
 * the one loadShareInfo delivers through showShareInfo, and starts the share without any network
 * call of its own.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShortVideoDetailView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.model.MiscRepository
import com.lantavel.mfstudy.model.ShortVideoRepository
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.tencent.tauth.IUiListener

class ShortVideoPresenter : BasePresenter<ShortVideoDetailView.View2>() {
    private val videoModel by lazy { ShortVideoRepository() }
    private val settingsModel by lazy { MiscRepository() }

    fun loadVideoList(page: Int) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.getShortVideoList(page.toString())
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    // Data is forwarded even when the code is not a success, so the view may
                    // receive null here; the error path below also sends null.
                    this.showVideoItem(value.data)
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                    this.showVideoItem(null)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 加载视频详情
     */
    fun loadVideoDetail(videoID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.getShortVideoDetail(videoID)
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    // Unlike the list, detail is only shown when data is present; a failed request
                    // leaves showVideoInfo uncalled and relies on the message alone.
                    value?.data?.let { this.showVideoInfo(it) }
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 加载notify
     */
    fun loadNotify() {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.getShortVideoNotify()
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    try {
                        // Notifications are shown only for a positive numeric count: count "3"
                        // passes the data; "0", null or empty sends null; and a non-numeric count
                        // such as "abc" makes toInt throw, which the catch below also turns into
                        // null.
                        if (value.data?.count.isNullOrEmpty() || value.data?.count!!.toInt() <= 0) {
                            this.showNotify(null)
                        } else {
                            this.showNotify(value.data)
                        }
                    } catch (e: Exception) {
                        this.showNotify(null)
                    }
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                    this.showNotify(null)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 获取视频播放地址
     */
    fun loadPlayInfo(videoKey: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.getShortVideoPlayInfo(videoKey)
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    // Playback info reaches the view only when data is non-null; on a network
                    // error nothing but the message is shown.
                    value?.data?.let { this.showPlayInfo(it) }
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 赞或踩
     */
    fun likeVideo(likeID: String, type: String, position: Int) {
        checkViewAttached()
        view?.showLoading(null)
        // A type of "-1" is sent to the server as "1", but the view still receives the
        // untranslated type, so with type "-1" the request carries "1" while showPraise gets "-1".
        val realType = if (type == "-1") "1" else type
        val disposable = videoModel.likeShortVideo(likeID, realType)
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    // Here the message is shown whatever the code, success included, unlike the
                    // other loaders.
                    value.msg?.let { showMessage(it, value.code) }
                    value?.data?.let { this.showPraise(it, type, position) }
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 加载评论
     */
    fun loadComments(videoID: String, type: String?, position: Int) {
        checkViewAttached()
        view?.showLoading(null)
        // Type and position are passed to the repository unchanged, and type is echoed to
        // showComment on both paths, with null comments on error.
        val disposable = videoModel.getShortVideoComments(videoID, type, position)
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    this.showComment(value.data, type)
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                    this.showComment(null, type)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 提交评论
     */
    fun postComment(videoID: String, content: String, parentId: String?, replyToId: String?) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.postShortVideoComment(videoID, content, parentId, replyToId)
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    // ParentId and replyToId are forwarded to the view as given with the result;
                    // either may be null.
                    value?.data?.let { this.showReplyResult(it, parentId, replyToId) }
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 加载分享内容
     */
    fun loadShareInfo() {
        checkViewAttached()
        view?.showLoading(null)
        // The response code is not checked here, and errors are dropped after hiding the loading
        // state, so a failed load shows no message and showShareInfo is not called.
        val disposable = settingsModel.getShareInfo("short_video_share")
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    value?.data?.let { this.showShareInfo(it) }
                }
            }, { throwable ->
                view?.run { hideLoading() }
            })
        addDisposable(disposable)
    }

    /**
     * 分享
     */
    fun share(activity: Activity, channel: ShareChannel, listener: IUiListener, dataBean: ShareInfoBean.DataBean) {
        // Share does not call checkViewAttached or show loading; it works from the given DataBean
        // alone. A null or empty url stops the share and reports an error message instead.
        val shareUrl = dataBean.url ?: ""
        if (!TextUtils.isEmpty(shareUrl)) {
            // Title and description are passed through as they are, while a null logo becomes an
            // empty image URL.
            val shareTitle = dataBean.title
            val shareDesc = dataBean.desc
            val shareImgUrl = dataBean.logo ?: ""
            // The bundled ic_logo bitmap is decoded on every call and passed alongside the image
            // URL.
            val mBitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
            ShareHelper.getInstance()
                .share(activity, channel, shareTitle, shareDesc, shareImgUrl, mBitmap, shareUrl, listener)
        } else {
            view?.showMessage("分享参数异常", CommonCodes.ERROR)
        }
    }
}
