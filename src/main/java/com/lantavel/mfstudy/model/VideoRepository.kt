/*
 * Forwards video list, video info, live info and playback progress requests to ApiManager.service,
 * each composed with SchedulerProvider.ioToMain(). No state is kept between calls.
 * getVideoProgress and updateVideoProgress both take a chapter ID and both yield
 * VideoProgressBean.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.LiveVideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoListBean
import com.lantavel.mfstudy.model.bean.VideoProgressBean
import com.lantavel.mfstudy.net.ApiManager

import io.reactivex.Observable

class VideoRepository : BaseModel() {

    /**
     * infoTag is forwarded unchanged, together with the video ID.
     */
    fun getVideoList(videoID: String, infoTag: String): Observable<VideoListBean> {
        return ApiManager.service.getVideoList(videoID, infoTag)
                .compose(SchedulerProvider.ioToMain())
    }

    fun getVideoInfo(videoID: String): Observable<VideoInfoBean> {
        return ApiManager.service.getVideoInfo(videoID).compose(SchedulerProvider.ioToMain())
    }

    fun getLiveVideoInfo(chapterID: String): Observable<LiveVideoInfoBean> {
        return ApiManager.service.getLiveVideoInfo(chapterID).compose(SchedulerProvider.ioToMain())
    }

    //获取视频播放进度
    fun getVideoProgress(chapterID: String): Observable<VideoProgressBean> {
        return ApiManager.service.getVideoProgress(chapterID).compose(SchedulerProvider.ioToMain())
    }

    //上报视频进度
    fun updateVideoProgress(chapterID: String, offset: Double): Observable<VideoProgressBean> {
        // The second argument is always the fixed string "10". offset is sent as text through
        // string interpolation, so 12.5 becomes "12.5" and 30.0 becomes "30.0".
        return ApiManager.service.saveVideoProgress(chapterID, "10", "$offset")
                .compose(SchedulerProvider.ioToMain())
    }
}
