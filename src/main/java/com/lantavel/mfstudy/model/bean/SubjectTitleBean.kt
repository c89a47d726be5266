/*
 * Response model whose payload is a list of chapter entries, each holding a chapter id, a course
 * id and a title.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Description 章节标题
 */
class SubjectTitleBean : BaseResponseBean<ArrayList<SubjectTitleBean.DataBean>>(), Serializable {
    data class DataBean(val chapter_id: String?, val course_id: String?, val title: String?) : Serializable
}
