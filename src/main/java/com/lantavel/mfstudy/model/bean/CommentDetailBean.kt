/*
 * Response bean whose payload is a single DataBean holding a question's identifiers, stem and
 * answer, plus its top-level comment and replies, which reuse CommentListBean's comment item type.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class CommentDetailBean: BaseResponseBean<CommentDetailBean.DataBean>(), Serializable{

  data class DataBean(
          val id: String,
          val type: String?,
          val type_id: String,
          val stem: String?,
          val parentStem: String?,
          val answer: String?,
          val metas: ArrayList<QuestionsBean.Metas>? ,
          val comments: CommentListBean.CommentItemBean?,
          val respond: ArrayList<CommentListBean.CommentItemBean>? ):Serializable {


  }

}
