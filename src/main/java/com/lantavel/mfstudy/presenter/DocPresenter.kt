/*
 * Loads the document info for one chapter through DocModel. It passes the data to onDocInfo on
 * success, shows the message for a non-success code, and shows the handled error text and code on
 * failure.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.DocInfoCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.DocModel

/**
 *
 * Desc : 课程文档
 *
 */

class DocPresenter : BasePresenter<DocInfoCallback.Callback>() {

    private val docModel by lazy { DocModel() }

    fun loadDoc(chapterID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = docModel.getDocInfo(chapterID).subscribe({ bean ->
            view?.apply {
                hideLoading()
                val code = bean.code
                if (code != CommonCodes.SUCCESS) {
                    bean.msg?.let { msg ->
                        showMessage(msg, code)
                    }
                } else {
                    // A success response with null data triggers no view callback beyond
                    // hideLoading.
                    bean.data?.let { data ->
                        onDocInfo(data)
                    }
                }
            }
        }, { error ->
            view?.apply {
                hideLoading()
                // The message argument is evaluated before errorCode, so the code is read after
                // handleException has processed the error.
                showMessage(NetErrors.handleException(error), NetErrors.errorCode)
            }
        })
        addDisposable(disposable)
    }
}
