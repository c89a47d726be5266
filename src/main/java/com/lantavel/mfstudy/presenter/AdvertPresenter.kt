/*
 * Fetches adverts through CourseModel2 and reports the outcome to the attached AdvertView.View2.
 * Loading is shown before the request and hidden on every reply. A success code delivers the data
 * to showAdverts, while any other code or a thrown error becomes a showMessage call.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.AdvertView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel2

class AdvertPresenter : BasePresenter<AdvertView.View2>() {
    private val learnModel: CourseModel2 by lazy {
        CourseModel2()
    }

    /**
     * id is passed through as the second getAdvertById argument. If the reply has a null data or
     * msg, the view gets nothing beyond hideLoading.
     */
    fun loadAdverts(id: String?) {
        checkViewAttached()
        view?.showLoading(null)
        // The first getAdvertById argument is fixed to "32" here, while LivePresenter passes its
        // own.
        addDisposable(learnModel.getAdvertById("32", id)
                .subscribe({ bean ->
                    view?.let { view ->
                        view.hideLoading()
                        val code = bean.code
                        if (code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                view.showMessage(it, code)
                            }
                        } else {
                            bean.data?.let {
                                view.showAdverts(it)
                            }
                        }
                    }
                }, { e ->
                    view?.let { view ->
                        view.hideLoading()
                        view.showMessage(
                                NetErrors.handleException(e),
                                NetErrors.errorCode
                        )
                    }
                })
        )
    }
}
