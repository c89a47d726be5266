/*
 * Loads the comments for one source ID through ExerciseModel and reports the result to the
 * attached view. A loading indicator is shown first and hidden on both success and error. After
 * that the view gets the data, the server's message, or a network error message.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CommentDetailCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel

class CommentDetailPresenter : BasePresenter<CommentDetailCallback.Callback>() {
    private val exerciseModel by lazy { ExerciseModel() }

    fun loadCommentDetail(sourceID: String) {
        checkViewAttached()

        view?.showLoading(null)
        val diss = exerciseModel.getQuestionComments(sourceID)
            .subscribe({ bean ->
                view?.apply {
                    hideLoading()

                    val code = bean.code
                    // A non-success code shows the server message, if there is one, and returns
                    // early, so onCommentDetail is not called for this request.
                    if (code != CommonCodes.SUCCESS) {
                        bean.msg?.let {
                            showMessage(it, code)
                        }
                        return@apply
                    }
                    bean.data?.let {
                        onCommentDetail(it)
                    }
                }
            }, { e ->
                view?.apply {
                    hideLoading()

                    NetErrors.apply {
                        showMessage(handleException(e), errorCode)
                    }
                }
            })
        addDisposable(diss)
    }
}
