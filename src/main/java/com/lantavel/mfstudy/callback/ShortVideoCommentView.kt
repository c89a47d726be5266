/*
 * Short video comment screen contract: share info, a newly posted reply with its optional parent
 * ids, a set of comments with its order type, and a praise update for one comment.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.lantavel.mfstudy.model.bean.ShortVideoCommentListBean

interface ShortVideoCommentView {

    interface View2: BaseView {
        fun showShareInfo(shareInfo: ShareInfoBean.DataBean)
        fun showReplyResult(newComment: ShortVideoCommentListBean.Comment, parentId: String?, parentCommentId: String?)
        fun showComment(comments: ShortVideoCommentListBean.DataBean?, orderType: String?)
        /**
         * Both ids are non-null here, unlike the parent ids in showReplyResult.
         */
        fun showPraise(id: String, parentCommentId: String, praise: Int)
    }
}
