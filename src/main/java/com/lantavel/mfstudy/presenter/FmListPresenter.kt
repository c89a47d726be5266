/*
 * Loads a radio playlist for one classify value through RadioModel and reports loading, messages
 * and the playlist to the attached view; each subscription is registered with addDisposable.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.FMPlaylistCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.RadioModel

class FmListPresenter : BasePresenter<FMPlaylistCallback.Callback>() {

    private val fmModel: RadioModel by lazy { RadioModel() }

    fun loadFmList(classify: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = fmModel.getRadioInfo(classify).subscribe({
            view?.let { view ->
                view.hideLoading()
                // A non-success code adds a message only when msg is non-null, and the data is
                // still delivered below whatever the code.
                if (it.code != CommonCodes.SUCCESS) {
                    it.msg?.let { msg -> view.showMessage(msg, it.code) }
                }
                view.onFmPlaylist(it.data)
            }
        }, {
            view?.let { view ->
                view.hideLoading()
                view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                view.onFmPlaylist(null)
            }
        })
        addDisposable(disposable)
    }

}
