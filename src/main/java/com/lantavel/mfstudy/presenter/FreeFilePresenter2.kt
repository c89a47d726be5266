/*
 * Requests free files through FileModel with both search arguments fixed to "0" and passes the
 * result to the view's onFreeFiles. A loading indicator stays up until the response or the error
 * arrives.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.FreeFileCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.FileModel

class FreeFilePresenter2 : BasePresenter<FreeFileCallback.Callback>() {
    private val fileModel by lazy { FileModel() }

    fun loadFreeFiles() {
        checkViewAttached()

        view?.showLoading(null)
        val diss = fileModel.searchFreeFiles("0", "0")
            .subscribe({ bean ->
                view?.apply {
                    hideLoading()

                    val code = bean.code
                    // A non-success code does not return early: after its message is shown,
                    // onFreeFiles still receives bean.data, which may be null.
                    if (code != CommonCodes.SUCCESS) {
                        bean.msg?.let {
                            showMessage(it, code)
                        }
                    }

                    onFreeFiles(bean.data)
                }
            }, { e->
                view?.apply {
                    hideLoading()

                    NetErrors.apply {
                        showMessage(handleException(e), errorCode)
                    }

                    onFreeFiles(null)
                }
            })
        addDisposable(diss)
    }
}
