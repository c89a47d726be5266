/*
 * Drives a video screen: it loads the video list, video info, playback progress and adverts, and
 * pushes each result to a VideoView.View2. It also saves progress and broadcasts the saved value
 * on EventBus, and starts shares through ShareHelper. The methods that show loading all follow one
 * pattern: checkViewAttached, showLoading, subscribe, then hideLoading in both the success and the
 * error callback. A non-success code shows the server message with that code. A thrown error shows
 * NetErrors.handleException text with NetErrors.errorCode. loadProgress and saveProgress skip the
 * attach check and the loading indicator. Every subscription goes through addDisposable.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.VideoView
import com.lantavel.mfstudy.event.CourseProgressParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.CourseModel2
import com.lantavel.mfstudy.model.VideoRepository
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.tencent.tauth.IUiListener

class VideoPresenter : BasePresenter<VideoView.View2>() {

    /**
     * 获取视频数据实例
     *
     * @return VideoModel实例
     */
    private val videoModel: VideoRepository by lazy {
        // Created on the first call that needs video data.
        VideoRepository()
    }

    /**
     * 获取学习数据实例
     *
     * @return LearnModel实例
     */
    private val learnModel: CourseModel2 by lazy {
        // Used only by loadAdverts.
        CourseModel2()
    }

    /**
     * 获取视频列表
     *
     * @param videoID 视频ID
     */
    fun loadVideoList(videoID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val subScribe = videoModel.getVideoList(videoID,"0")
                .subscribe({ list ->
                    view?.let {
                        it.hideLoading()
                        if (list.code != CommonCodes.SUCCESS) {
                            // When msg is null, a failed response gives no feedback, though
                            // loading has already been hidden.
                            list.msg?.let { message ->
                                it.showMessage(message, list.code)
                            }
                        } else {
                            //播放视频
                            if(list.data != null && list.data!!.isNotEmpty()){
                                it.showVideos(list.data!!)
                            }else{
                                it.showDialog("提示","没有可以播放的视频！","知道了",
                                        DialogInterface.OnClickListener { dialog, _ ->
                                            it.finish()
                                            dialog?.dismiss()
                                        } )
                            }
                        }
                    }
                }, { t ->
                    view?.let {
                        it.hideLoading()
                        // The throwable is turned into display text, and the code is read from
                        // NetErrors separately.
                        it.showMessage(NetErrors.handleException(t), NetErrors.errorCode)
                    }
                })
        addDisposable(subScribe)
    }

    /**
     * 获取视频相关信息
     *
     */
    fun loadVideoInfo(videoID: String,collection:Boolean) {
        // The collection flag is not sent to the repository; it only passes through to
        // showVideoInfo.
        checkViewAttached()
        view?.showLoading(null)
        val subScribe = videoModel.getVideoInfo(videoID)
                .subscribe({ videoInfo ->
                    view?.let {
                        it.hideLoading()
                        if (videoInfo.code != CommonCodes.SUCCESS) {
                            videoInfo.msg?.let { message ->
                                it.showMessage(message, videoInfo.code)
                            }
                        } else {
                            val data = videoInfo.data
                            data?.let {data ->
                                it.showVideoInfo(data,collection)
                            }
                        }
                    }
                }, { t ->
                    view?.let {
                        it.hideLoading()
                        it.showMessage(NetErrors.handleException(t), NetErrors.errorCode)
                    }
                })
        addDisposable(subScribe)
    }

    /**
     * 获取播放进度
     *
     * @param chapterID 章节ID
     */
    fun loadProgress(chapterID:String){
        val subScribe = videoModel.getVideoProgress(chapterID)
                .subscribe({ videoInfo ->
                    view?.let {

                        // Progress is shown only for a success code with non-null data; any other
                        // outcome leaves the view untouched.
                        if (videoInfo.code == CommonCodes.SUCCESS){
                            val data = videoInfo.data
                            data?.let {data ->
                                it.showProgress(data)
                            }
                        }
                    }
                }, {
                })
        addDisposable(subScribe)
    }

    /**
     * 保存progress
     *
     * @param chapterID 章节ID
     * @param progress 时间
     */
    fun saveProgress(chapterID:String,progress: Double){
        // The server's response, not the local progress argument, is what gets broadcast. This
        // works with no view attached.
        val subScribe = videoModel.updateVideoProgress(chapterID,progress)
                .subscribe({ videoInfo ->
                    if (videoInfo.code == CommonCodes.SUCCESS){
                        val data = videoInfo.data
                        data?.let {data ->
                            //通知课程详情更新进度
                            if (data.chapter_id != null && data.chapter_id != ""){
                                EventBus.post(CourseProgressParams(data.course_id,data.chapter_id,data.progress))
                            }else{
                                EventBus.post(CourseProgressParams(data.course_id,"0",data.progress))
                            }
                        }
                    }

                }, {
                })
        addDisposable(subScribe)
    }

    fun share(activity: Activity, channel: ShareChannel, listener: IUiListener, dataBean: VideoInfoBean.DataBean) {
        // A null goods_url becomes "", so the isEmpty check catches both missing and blank links
        // and shows an ERROR message instead of sharing.
        val url = dataBean.goods_url?:""
        if (TextUtils.isEmpty(url)){
            view?.showMessage("分享参数异常", CommonCodes.ERROR)
        }else{
            val title = "我今天在青松园学习了${dataBean.title},又涨知识了！"
            // A missing thumbnail URL is passed as "". The logo bitmap is decoded from resources
            // on each share.
            val imgUrl = dataBean.video_thumb?:""
            val thumb = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
            ShareHelper.getInstance().share(activity, channel, "青松园学堂", title, imgUrl, thumb, url, listener)
        }
    }
    
    fun loadAdverts(id: String, courseID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val subscribe = learnModel.getAdvertById(id, courseID)
                .subscribe({ adverts ->
                    view?.let {
                        it.hideLoading()
                        if (adverts.code != CommonCodes.SUCCESS) {
                            adverts.msg?.let { msg ->
                                it.showMessage(msg, adverts.code)
                            }
                        } else {
                            // data is cast to a nullable ArrayList for showAdverts; null data
                            // shows nothing.
                            val data = adverts.data as ArrayList<AdvertBean.AdvertItemBean>?
                            data?.let { list ->
                                it.showAdverts(list)
                            }
                        }
                    }
                }, { t ->
                    view?.let {
                        it.hideLoading()
                        it.showMessage(NetErrors.handleException(t), NetErrors.errorCode)
                    }
                })
        addDisposable(subscribe)
    }

}
