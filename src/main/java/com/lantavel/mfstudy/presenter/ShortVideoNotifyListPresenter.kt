/*
 * Fetches one page of short-video notifications from the repository and reports the result to the
 * attached view, hiding the loading state on both the success and the failure path.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.ShortVideoNotifyListView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ShortVideoRepository

class ShortVideoNotifyListPresenter : BasePresenter<ShortVideoNotifyListView.View>() {
    private val videoModel by lazy { ShortVideoRepository() }

    fun loadNotifyList(page: Int) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.getShortVideoNotifyList(page.toString())
            .subscribe({ value ->
                view?.run {
                    hideLoading()
                    // A non-success code only adds a message; the list is still passed on
                    // afterwards, possibly as null.
                    if (value.code != CommonCodes.SUCCESS) {
                        value.msg?.let {
                            showMessage(it, value.code)
                        }
                    }
                    this.showNotifyList(value.data)
                }
            }, { throwable ->
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(throwable), NetErrors.errorCode)
                    // On error the view still gets a showNotifyList call, with null, so both paths
                    // end the same way.
                    this.showNotifyList(null)
                }
            })
        addDisposable(disposable)
    }
}
