/*
 * Fetches the comments for a course and subject, keeps the full list, and gives the view a
 * filtered copy. loadCommentList stores the response in allComments and then calls filterComments
 * with no filter, so the view first receives every comment. Later filterComments calls filter that
 * stored list by reply status and day without a new request. Failures pass null to onCommentList.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CommentListCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.bean.CommentListBean

class CommentListPresenter : BasePresenter<CommentListCallback.Callback>() {
    private val exerciseModel by lazy { ExerciseModel() }
    private var allComments: ArrayList<CommentListBean.CommentItemBean>? = null
    /**
     * This list is reused across filter calls: it is cleared and refilled each time, and the view
     * receives this same instance.
     */
    private var filteredComments: ArrayList<CommentListBean.CommentItemBean>? = null

    fun loadCommentList(courseID: String, subjectID: String) {
        checkViewAttached()

        view?.showLoading(null)
        val diss = exerciseModel.getComments(courseID, subjectID)
            .subscribe({ bean ->
                view?.apply {
                    hideLoading()

                    val code = bean.code
                    if (code != CommonCodes.SUCCESS) {
                        onCommentList(null)

                        bean.msg?.let {
                            showMessage(it, code)
                        }
                        return@apply
                    }
                    // If data is null on success, allComments keeps its earlier value and
                    // onCommentList is not called.
                    if (bean.data!=null) {
                        allComments = bean.data
                        filterComments(false, null)
                    }
                }
            }, { e ->
                view?.apply {
                    hideLoading()
                    onCommentList(null)

                    NetErrors.apply {
                        showMessage(handleException(e), errorCode)
                    }
                }
            })
        addDisposable(diss)
    }

    /**
     * 根据答疑状态筛选答疑
     */
    fun filterComments(
        onlyReplied: Boolean, date: String?
    ) {
        // Until a load has succeeded, allComments is null and this call does nothing.
        if (allComments != null) {
            if (filteredComments == null) {
                filteredComments = ArrayList()
            }
            filteredComments!!.clear()
            if (!onlyReplied && date == null) {
                filteredComments!!.addAll(allComments!!)
            } else {
                for (bean in allComments!!) {
                    if (onlyReplied && date != null) {
                        // replies is compared as a string, so a comment counts as replied for any
                        // value other than exactly "0", including null.
                        if (bean.replies != "0"
                            && isSameDate(bean.created_at, date)) {
                            filteredComments!!.add(bean)
                        }
                    } else if (onlyReplied) {
                        if (bean.replies != "0") {
                            filteredComments!!.add(bean)
                        }
                    } else if (isSameDate(bean.created_at, date)) {
                        // Reached only when onlyReplied is false and date is non-null.
                        filteredComments!!.add(bean)
                    }
                }
            }
            view?.onCommentList(filteredComments!!)
        }
    }

    /**
     * 比较两个日期（年月日或以“-”分隔）是否为同一天
     */
    private fun isSameDate(date1: String?, date2: String?): Boolean {
        if (date1.isNullOrEmpty() || date2.isNullOrEmpty()) {
            return false
        }
        // "2024年3月5日" becomes "2024-3-5", so it matches "2024-03-05" once parts are compared as
        // ints. A time part after the day, such as "2024-03-05 10:00", is dropped before comparing.
        val dates1 = date1.trim().substringBefore(" ").replace("年", "-")
            .replace("月", "-")
            .replace("日", "")
            .split("-")
        val dates2 = date2.trim().substringBefore(" ").replace("年", "-")
            .replace("月", "-")
            .replace("日", "")
            .split("-")
        // Each date must split into exactly three parts. toInt throws NumberFormatException on a
        // non-numeric part, for example "05T10:00" from "2024-03-05T10:00", which has no space to
        // cut at.
        if (dates1.size == 3
            && dates2.size == 3
            && dates1[0].toInt() == dates2[0].toInt()
            && dates1[1].toInt() == dates2[1].toInt()
            && dates1[2].toInt() == dates2[2].toInt()) {
            return true
        }
        return false
    }
}
