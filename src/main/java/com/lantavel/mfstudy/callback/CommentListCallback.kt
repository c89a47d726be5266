/*
 * View contract delivering a list of comment items, which may arrive as null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CommentListBean

interface CommentListCallback {
    interface Callback : BaseView {
        fun onCommentList(commentList: ArrayList<CommentListBean.CommentItemBean>?)
    }
}
