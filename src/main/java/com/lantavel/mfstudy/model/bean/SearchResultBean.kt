/*
 * Wraps a search response whose payload holds result lists for courses, downloadable files and
 * comment answers.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class SearchResultBean: BaseResponseBean<SearchResultBean.DataBean>(), Serializable {

    interface SearchType {
        companion object {
            val course = "1" // 搜索课程列表，附加搜索课程列表数组
            val downloadFile = "2" // 搜索下载文件，附加文件列表数组
            val commentAnswer = "3" // 一条问题，一条回复
        }
    }

    /**
     * Any of the three lists may be null, so consumers must check each one before use.
     */
    data class DataBean(
        val courseList: ArrayList<CourseGuessBean.GuessItemBean>?,
        val fileList: ArrayList<FreeFileBean.DataBean>?,
        val commentList: ArrayList<CommentAnswerBean.DataBean>?
    ) : Serializable
}
