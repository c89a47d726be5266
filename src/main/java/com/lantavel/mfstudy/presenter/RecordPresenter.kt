/*
 * Loads the user's favourite, wrong or comment records for a PageType and shows them, or an empty
 * state. The showLoading flag controls both the loading indicator and whether failures reach the
 * view at all.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CourseRecordView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel
import io.reactivex.functions.Consumer

class RecordPresenter : BasePresenter<CourseRecordView.View>() {

    private val exerciseModel: ExerciseModel by lazy {
        ExerciseModel()
    }

    fun loadRecords(action: PageType, showLoading: Boolean) {
        checkViewAttached()
        // Maps the page type to a request key, e.g. MY_WRONG gives "wrong". Any other type returns
        // before loading or any request, so the view gets no callback.
        val page = when {
            action === PageType.MY_FAVOURITE -> "favorite"
            action === PageType.MY_WRONG -> "wrong"
            action === PageType.MY_COMMENT -> "comments"
            else -> null
        } ?: return

        // When showLoading is false, a non-success code shows nothing, not even the empty state,
        // and stream errors leave the view untouched.
        if (showLoading)
            view?.showLoading(null)
        addDisposable(exerciseModel.getCourseRecord(page).subscribe(Consumer {
            view?.let { v ->
                val status = it.code
                // hideLoading runs on every success-callback response, even when loading was never
                // shown.
                v.hideLoading()
                if (status != CommonCodes.SUCCESS) {
                    if (showLoading) {
                        it.msg?.let { msg ->
                            v.showMessage(msg, status)
                        }
                        v.showEmpty()
                    }
                } else {
                    // A non-empty list is shown and the early return skips showEmpty. Null or
                    // empty data falls through to showEmpty.
                    if (it.data != null && it.data!!.size > 0) {
                        // 显示数据
                        v.showCourseRecords(it.data!!)
                        return@Consumer
                    }
                    v.showEmpty()
                }
            }
        }, Consumer {
            // Stream errors reach the view only when showLoading was true.
            if (showLoading) {
                view?.let { v ->
                    v.hideLoading()
                    v.showEmpty()
                    v.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                }
            }
        }))
    }
}
