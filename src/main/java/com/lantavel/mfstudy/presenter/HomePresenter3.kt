/*
 * Drives a view that shows adverts and radio items. isViewAttached fetches adverts through
 * HomeModel, and loadDefaultFmList fetches items through RadioModel with the fixed classify "0".
 * Both requests follow the same pattern: show loading, then on success or failure hide it, report
 * any message and hand the data or null to the view. Each subscription is tracked with
 * addDisposable.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.FMAdvertCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.RadioModel
import com.lantavel.mfstudy.model.HomeModel

class HomePresenter3 : BasePresenter<FMAdvertCallback.Callback>() {

    private val homeModel: HomeModel by lazy { HomeModel() }
    private val fmModel: RadioModel by lazy { RadioModel() }

    fun isViewAttached() {
        checkViewAttached()
        view?.showLoading(null)
        // get fm adverts
        val disposable = homeModel.getAdverts("21", null)
                .subscribe({
                    // Every callback runs through view?.let, so results that arrive after the view
                    // is gone are dropped.
                    view?.let { view ->
                        view.hideLoading()
                        if (it.code != CommonCodes.SUCCESS) {
                            it.msg?.let { msg -> view.showMessage(msg, it.code) }
                        }
                        view.onFmAdverts(it.data)
                    }
                }, {
                    view?.let { view ->
                        view.hideLoading()
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        // Failures still call onFmAdverts, with null, so the view gets a data
                        // callback on both paths.
                        view.onFmAdverts(null)
                    }
                })
        addDisposable(disposable)
    }

    fun loadDefaultFmList() {
        loadFmList("0")
    }

    /**
     * This mirrors the advert request, but it delivers to onFmItems and is reachable only through
     * loadDefaultFmList.
     */
    private fun loadFmList(classify: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = fmModel.getRadioInfo(classify).subscribe({
            view?.let { view ->
                view.hideLoading()
                if (it.code != CommonCodes.SUCCESS) {
                    it.msg?.let { msg -> view.showMessage(msg, it.code) }
                }
                view.onFmItems(it.data)
            }
        }, {
            view?.let { view ->
                view.hideLoading()
                view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                view.onFmItems(null)
            }
        })
        addDisposable(disposable)
    }

}
