/*
 * Short video detail screen contract. It repeats the four share and comment methods of
 * ShortVideoCommentView with the same signatures, without extending it, and adds video info,
 * notify data, play info and a single video item.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean
import com.lantavel.mfstudy.model.bean.ShortVideoListBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean
import com.lantavel.mfstudy.model.bean.ShortVideoPlayInfoBean

interface ShortVideoDetailView {

    interface View2: BaseView {
        fun showShareInfo(shareInfo: ShareInfoBean.DataBean)
        fun showReplyResult(newComment: ShortVideoCommentListBean.Comment, parentId: String?, parentCommentId: String?)
        fun showComment(comments: ShortVideoCommentListBean.DataBean?, orderType: String?)
        fun showPraise(id: String, parentCommentId: String, praise: Int)
        /**
         * Takes the whole non-null DataBean, whereas showVideoItem takes one DataItem that may be
         * null.
         */
        fun showVideoInfo(shortVideo: ShortVideoListBean.DataBean)
        /**
         * notify may be null.
         */
        fun showNotify(notify: ShortVideoNotifyBean.DataBean?)
        fun showPlayInfo(playInfo: ShortVideoPlayInfoBean.DataBean)
        fun showVideoItem(shortVideo: ShortVideoListBean.DataItem?)
    }
}
