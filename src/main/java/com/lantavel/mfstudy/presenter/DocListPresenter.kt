/*
 * Loads document lists for the view through DocModel in two variants: one by chapter and course,
 * one by chapter alone. Both show a loading indicator, hide it on any result, and pass a
 * non-success code's message to showMessage. The variants differ in how they handle empty results.
 * loadDocList maps an empty list, and a NO_DATA error code, to onDocsEmpty, while
 * loadDocListForChapter hands any non-null list to onDocs and shows every error as a message.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.DocListCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.DocModel
import com.lantavel.mfstudy.model.bean.DocListBean

class DocListPresenter : BasePresenter<DocListCallback.Callback>() {

    private val docModel by lazy { DocModel() }

    fun loadDocList(chapterID: String, courseID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = docModel.getDocList(chapterID, courseID).subscribe({ bean ->
            view?.apply {
                hideLoading()
                val code = bean.code
                // On a non-success code with a null msg, the view only sees the loading indicator
                // hidden.
                if (code != CommonCodes.SUCCESS) {
                    bean.msg?.let { msg ->
                        showMessage(msg, code)
                    }
                } else {
                    val list = bean.data as ArrayList<DocListBean.DataBean>?
                    if (list != null) {
                        if (list.size > 0) {
                            onDocs(list)
                        } else {
                            onDocsEmpty()
                        }
                    }
                }
            }
        }, { error ->
            view?.apply {
                hideLoading()
                // errorCode and errorMessage are read only after handleException has been given
                // this error, so this call must come first.
                NetErrors.handleException(error)
                val code = NetErrors.errorCode
                // A NO_DATA failure is shown as an empty list instead of an error message.
                if (code == CommonCodes.NO_DATA) {
                    onDocsEmpty()
                } else {
                    showMessage(NetErrors.errorMessage, code)
                }
            }
        })
        addDisposable(disposable)
    }

    fun loadDocListForChapter(chapterID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = docModel.getDocListByChapter(chapterID).subscribe({ bean ->
            view?.apply {
                hideLoading()
                val code = bean.code
                if (code != CommonCodes.SUCCESS) {
                    bean.msg?.let { msg ->
                        showMessage(msg, code)
                    }
                } else {
                    val list = bean.data as ArrayList<DocListBean.DataBean>?
                    if (list != null) {
                        // An empty list goes to onDocs too, unlike loadDocList, which calls
                        // onDocsEmpty.
                        onDocs(list)
                    }
                }
            }
        }, { error ->
            view?.apply {
                hideLoading()
                // Kotlin evaluates the arguments left to right, so errorCode is read after
                // handleException(error) has run.
                showMessage(NetErrors.handleException(error), NetErrors.errorCode)
            }
        })
        addDisposable(disposable)
    }
}
