/*
 * View contract delivering one non-null comment detail record, on top of BaseView.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CommentDetailBean

interface CommentDetailCallback {
    interface Callback : BaseView {
        fun onCommentDetail(commentDetail: CommentDetailBean.DataBean)
    }
}
