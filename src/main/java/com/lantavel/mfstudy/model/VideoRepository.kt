package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerUtils
import com.lantavel.mfstudy.model.bean.LiveVideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoListBean
import com.lantavel.mfstudy.model.bean.VideoProgressBean
import com.lantavel.mfstudy.net.retrofit.RetrofitManager

import io.reactivex.Observable

class VideoRepository : BaseModel() {

    /**
     * infoTag is forwarded unchanged alongside videoID to select the list.
     */
    fun getVideoList(videoID: String, infoTag: String): Observable<VideoListBean> {
        return RetrofitManager.service.videoList(videoID, infoTag)
                .compose(SchedulerUtils.ioToMain())
    }

    fun getVideoInfo(videoID: String): Observable<VideoInfoBean> {
        return RetrofitManager.service.videoInfo(videoID).compose(SchedulerUtils.ioToMain())
    }

    fun getLiveVideoInfo(chapterID: String): Observable<LiveVideoInfoBean> {
        return RetrofitManager.service.liveVideoInfo(chapterID).compose(SchedulerUtils.ioToMain())
    }

    //获取视频播放进度
    fun getVideoProgress(chapterID: String): Observable<VideoProgressBean> {
        return RetrofitManager.service.videoProgress(chapterID).compose(SchedulerUtils.ioToMain())
    }

    //上报视频进度
    fun updateVideoProgress(chapterID: String, offset: Double): Observable<VideoProgressBean> {
        return RetrofitManager.service.updateVideoProgress(chapterID, "10", "$offset")
                .compose(SchedulerUtils.ioToMain())
    }
}
