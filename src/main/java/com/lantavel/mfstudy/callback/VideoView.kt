/*
 * Video screen contract: video info, play progress, adverts and a video list, all passed as
 * non-null values.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoListBean
import com.lantavel.mfstudy.model.bean.VideoProgressBean

interface VideoView {
    interface View2 : BaseView {
        /**
         * fromCache marks info that was read from a cache rather than newly loaded, so the view
         * can treat the two cases differently.
         */
        fun showVideoInfo(info: VideoInfoBean.DataBean, fromCache: Boolean)
        fun showProgress(progress: VideoProgressBean.DataBean)
        fun showAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>)
        fun showVideos(videos: ArrayList<VideoListBean.DataBean>)
    }
}
