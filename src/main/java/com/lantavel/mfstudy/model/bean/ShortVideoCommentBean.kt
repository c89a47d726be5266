/*
 * Wraps a response whose payload is a single short-video comment.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShortVideoCommentBean : BaseResponseBean<ShortVideoCommentListBean.Comment>(), Serializable
