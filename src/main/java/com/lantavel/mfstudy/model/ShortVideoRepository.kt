/*
 * Exposes the short-video endpoints of ApiManager.service as Observables: lists, detail, comments
 * and posting, likes, notifications and play info. Every method passes its arguments through
 * unchanged and applies the same SchedulerProvider.ioToMain() transformer. Nothing is stored here,
 * so the methods can be called in any order.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.EmptyStringBean
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean
import com.lantavel.mfstudy.model.bean.ShortVideoDetailBean
import com.lantavel.mfstudy.model.bean.ShortVideoListBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyListBean
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean
import com.lantavel.mfstudy.net.ApiManager

import io.reactivex.Observable

class ShortVideoRepository : BaseModel() {

    //短视频列表
    fun getShortVideoList(page: String): Observable<ShortVideoListBean> {
        // Takes the page as a String and sends no page size. Unlike the Int overload below, it
        // yields ShortVideoListBean rather than ShortVideoBean, so pick the overload by the
        // response type the caller expects.
        return ApiManager.service.getShortVideoList(page).compose(SchedulerProvider.ioToMain())
    }

    //短视频列表(指定每页条数)
    fun getShortVideoList(page: Int, pageSize: Int): Observable<ShortVideoBean> {
        // Kotlin picks this overload from the Int arguments. For example, getShortVideoList(2, 20)
        // lands here, while getShortVideoList("2") uses the one above.
        return ApiManager.service.getShortVideoList(page, pageSize).compose(SchedulerProvider.ioToMain())
    }

    //短视频详情
    fun getShortVideoDetail(videoID: String): Observable<ShortVideoDetailBean> {
        return ApiManager.service.getShortVideoDetail(videoID).compose(SchedulerProvider.ioToMain())
    }

    //短视频评论
    fun getShortVideoComments(videoID: String, parentId: String?, page: Int): Observable<ShortVideoCommentListBean> {
        // parentId may be null and is forwarded unchanged, together with the Int page number.
        return ApiManager.service.getShortVideoComments(videoID, parentId, page).compose(SchedulerProvider.ioToMain())
    }

    //发布评论
    fun postShortVideoComment(videoID: String, content: String, parentId: String?, replyTo: String?): Observable<ShortVideoCommentBean> {
        // parentId and replyTo are both optional and are forwarded unchanged. The emitted
        // ShortVideoCommentBean is whatever the service returns for the posted comment.
        return ApiManager.service.postShortVideoComment(videoID, content, parentId, replyTo).compose(SchedulerProvider.ioToMain())
    }

    //点赞/取消点赞
    fun likeShortVideo(likeID: String, type: String): Observable<EmptyStringBean> {
        // One call serves both liking and unliking. The caller's type string selects which, and
        // likeID is passed straight through.
        return ApiManager.service.likeShortVideo(likeID, type).compose(SchedulerProvider.ioToMain())
    }

    //通知
    fun getShortVideoNotify(): Observable<ShortVideoNotifyBean> {
        return ApiManager.service.getShortVideoNotify().compose(SchedulerProvider.ioToMain())
    }

    //通知列表
    fun getShortVideoNotifyList(page: String): Observable<ShortVideoNotifyListBean> {
        return ApiManager.service.getShortVideoNotifyList(page).compose(SchedulerProvider.ioToMain())
    }

    //获取短视频播放信息
    fun getShortVideoPlayInfo(videoKey: String): Observable<ShortVideoPlayInfoBean> {
        // Backed by the service's getPlayAuth call and keyed by videoKey rather than a video ID.
        return ApiManager.service.getPlayAuth(videoKey).compose(SchedulerProvider.ioToMain())
    }
}
