package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerUtils
import com.lantavel.mfstudy.model.bean.EmptyStringBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean
import com.lantavel.mfstudy.model.bean.ShortVideoDetailBean
import com.lantavel.mfstudy.model.bean.ShortVideoListBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyListBean
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean
import com.lantavel.mfstudy.net.retrofit.RetrofitManager

import io.reactivex.Observable

/**
 * Every method returns a cold Observable: no request is sent until something subscribes, and each
 * subscription sends it again.
 */
class ShortVideoRepository : BaseModel() {

    //短视频列表
    fun getShortVideoList(page: String): Observable<ShortVideoListBean> {
        return RetrofitManager.service.shortVideoList(page).compose(SchedulerUtils.ioToMain())
    }

    //短视频详情
    fun getShortVideoDetail(videoID: String): Observable<ShortVideoDetailBean> {
        return RetrofitManager.service.shortVideoDetail(videoID).compose(SchedulerUtils.ioToMain())
    }

    //短视频评论
    fun getShortVideoComments(videoID: String, parentId: String?, page: Int): Observable<ShortVideoCommentListBean> {
        return RetrofitManager.service.shortVideoComments(videoID, parentId, page).compose(SchedulerUtils.ioToMain())
    }

    //发布评论
    fun postShortVideoComment(videoID: String, content: String, parentId: String?, replyTo: String?): Observable<ShortVideoCommentBean> {
        return RetrofitManager.service.postShortVideoComment(videoID, content, parentId, replyTo).compose(SchedulerUtils.ioToMain())
    }

    //点赞/取消点赞
    fun likeShortVideo(likeID: String, type: String): Observable<EmptyStringBean> {
        return RetrofitManager.service.likeShortVideo(likeID, type).compose(SchedulerUtils.ioToMain())
    }

    //通知
    fun getShortVideoNotify(): Observable<ShortVideoNotifyBean> {
        return RetrofitManager.service.shortVideoNotify().compose(SchedulerUtils.ioToMain())
    }

    //通知列表
    fun getShortVideoNotifyList(page: String): Observable<ShortVideoNotifyListBean> {
        return RetrofitManager.service.shortVideoNotifyList(page).compose(SchedulerUtils.ioToMain())
    }

    //获取短视频播放信息
    fun getShortVideoPlayInfo(videoKey: String): Observable<ShortVideoPlayInfoBean> {
        return RetrofitManager.service.shortVideoPlayInfo(videoKey).compose(SchedulerUtils.ioToMain())
    }
}
