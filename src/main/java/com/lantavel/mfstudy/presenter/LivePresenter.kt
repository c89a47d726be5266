/*
 * Drives the live-lesson screen: it fetches live video info, keeps it in liveInfo, tells the view
 * how long to show a timed ad, and logs the viewer into the DWLive room built from that info.
 * liveInfo is the shared state: loadLiveInfo fills it, and loginToDWLive and share read it, so
 * both depend on a load that has already stored it. Course adverts are fetched separately through
 * CourseModel2, and every network reply hides loading and routes failures to showMessage.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.bokecc.sdk.mobile.live.DWLive
import com.bokecc.sdk.mobile.live.DWLiveLoginListener
import com.bokecc.sdk.mobile.live.Exception.DWLiveException
import com.bokecc.sdk.mobile.live.pojo.LoginInfo
import com.bokecc.sdk.mobile.live.pojo.PublishInfo
import com.bokecc.sdk.mobile.live.pojo.RoomInfo
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo
import com.bokecc.sdk.mobile.live.pojo.Viewer
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.SplashView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.CharArrayUtils
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.model.CourseModel2
import com.lantavel.mfstudy.model.VideoRepository
import com.lantavel.mfstudy.model.bean.LiveVideoInfoBean
import com.tencent.tauth.IUiListener

class LivePresenter : BasePresenter<SplashView.View2>() {
    /**
     * It is assigned only when a reply carries lesson_bokecc. While it is null, share returns
     * silently and the room ids used for login are null.
     */
    var liveInfo: LiveVideoInfoBean.DataBean? = null
    private val videoModel: VideoRepository by lazy {
        VideoRepository()
    }
    private val learnModel: CourseModel2 by lazy {
        CourseModel2()
    }

    /**
     * It shares only when goods_url is non-empty. A missing background image is passed as an empty
     * string, and the app logo resource is decoded as the thumbnail on each call.
     */
    fun share(activity: Activity, channel: ShareChannel, listener: IUiListener) {
        liveInfo?.let { info ->
            val target_url = info.goods_url ?: ""
            if (!TextUtils.isEmpty(target_url)) {
                val summary = "我今天在知新园学习了" + info.title + ",又涨知识了！"
                val imageUrl = info.lesson_bokecc?.background ?: ""
                val thumbBitmap =
                        BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
                ShareHelper
                        .getInstance()
                        .share(
                                activity,
                                channel,
                                "知新园课堂",
                                summary,
                                imageUrl,
                                thumbBitmap,
                                target_url,
                                listener
                        )
            } else {
                view?.showMessage("分享参数异常", CommonCodes.ERROR)
            }
        }
    }

    /**
     * Calling this again after a successful load skips the network and the loading indicator and
     * goes straight to login, so showTimedAd is not repeated.
     */
    fun loadLiveInfo(chapterID: String) {
        checkViewAttached()
        // Room info already loaded: log in directly without requesting it again
        if (liveInfo != null && liveInfo!!.lesson_bokecc != null) {
            loginToDWLive()
            return
        }
        view?.showLoading(null)
        addDisposable(videoModel.getLiveVideoInfo(chapterID)
                .subscribe({ bean ->
                    view?.let { view ->
                        view.hideLoading()
                        val code = bean.code
                        if (code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                view.showMessage(it, code)
                            }
                        } else {
                            // A reply without lesson_bokecc is ignored entirely: liveInfo stays as
                            // it was, no ad is shown and no login starts.
                            bean.data?.lesson_bokecc?.let { live ->
                                liveInfo = bean.data
                                if (!TextUtils.isEmpty(live.countdown)) {
                                    val secondsStr = live.countdown!!
                                    // The countdown string is parsed as a Long. For example, "15"
                                    // gives showTimedAd(15, background), while "0" or "-3" falls
                                    // to showTimedAd(0, null).
                                    val times = secondsStr.toLong()
                                    if (times > 0) {
                                        view.showTimedAd(times, live.background)
                                        // Every branch shows the ad before starting login, so
                                        // login always begins after showTimedAd has been called.
                                        loginToDWLive()
                                    } else {
                                        view.showTimedAd(0, null)
                                        loginToDWLive()
                                    }
                                } else {
                                    view.showTimedAd(0, null)
                                    loginToDWLive()
                                }
                            }
                        }
                    }
                }, {
                    view?.let { view ->
                        view.hideLoading()
                        view.showMessage(
                                NetErrors.handleException(it),
                                NetErrors.errorCode
                        )
                    }
                })
        )
    }

    /**
     * Unlike AdvertPresenter, the caller supplies both getAdvertById arguments, and a successful
     * reply goes to showAds. liveInfo is not touched.
     */
    fun loadCourseAdverts(id: String, courseID: String) {
        checkViewAttached()
        view?.showLoading(null)
        addDisposable(learnModel.getAdvertById(id, courseID)
                .subscribe({ bean ->
                    view?.let { view ->
                        view.hideLoading()
                        val code = bean.code
                        if (code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                view.showMessage(it, code)
                            }
                        } else {
                            bean.data?.let {
                                view.showAds(it)
                            }
                        }
                    }
                }, {
                    view?.let { view ->
                        view.hideLoading()
                        view.showMessage(
                                NetErrors.handleException(it),
                                NetErrors.errorCode
                        )
                    }
                })
        )
    }

    /**
     * It builds LoginInfo from liveInfo, so it must run after liveInfo is set. The room, user and
     * token ids are null when lesson_bokecc is missing.
     */
    private fun loginToDWLive() {
        val loginInfo = LoginInfo()
        loginInfo.roomId = liveInfo?.lesson_bokecc?.live_id
        loginInfo.userId = liveInfo?.lesson_bokecc?.user_id
        // The viewer name is chosen in this order: the server-supplied username, then the stored
        // mobile masked by CharArrayUtils.maskMobile, then the stored nickname. A fixed fallback
        // name is used when no stored user exists or both of its fields are empty.
        if (liveInfo?.user_info != null && !TextUtils.isEmpty(liveInfo?.user_info?.username)) {
            loginInfo.viewerName = liveInfo?.user_info?.username
        } else {
            val userInfo = App.userInfoPref
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.mobile)) {
                    loginInfo.viewerName =
                            CharArrayUtils.maskMobile(userInfo.mobile)
                } else if (!TextUtils.isEmpty(userInfo.nickname)) {
                    loginInfo.viewerName = userInfo.nickname
                } else {
                    loginInfo.viewerName = "匿名用户"
                }
            } else {
                loginInfo.viewerName = "匿名用户"
            }
        }
        loginInfo.viewerToken = liveInfo?.lesson_bokecc?.view_token
        val dwLive = DWLive.getInstance()
        // The login parameters and listener must be registered on the shared DWLive instance
        // before startLogin is called.
        dwLive.setDWLiveLoginParams(object : DWLiveLoginListener {
            override fun onLogin(templateInfo: TemplateInfo, viewer: Viewer, roomInfo: RoomInfo, publishInfo: PublishInfo) {
                //登录成功
                checkViewAttached()
                // A successful room login ends the ad phase by calling onAdSkip.
                view?.onAdSkip()
            }

            // Login failures are reported to the view as an error message.
            override fun onException(e: DWLiveException) {
                //登录异常
                view?.showMessage(e.message ?: "直播间登录失败", CommonCodes.ERROR)
            }
        }, loginInfo)
        dwLive.startLogin()
    }
}
