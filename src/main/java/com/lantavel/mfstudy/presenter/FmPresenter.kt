/*
 * Loads the radio list for a classify value and calls onFmList on every outcome, with null on a
 * thrown error, so the view can always settle its list.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.FMCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.RadioModel
import com.lantavel.mfstudy.model.bean.FMBean

class FmPresenter : BasePresenter<FMCallback.Callback>() {

    private val fmModel : RadioModel by lazy {
        RadioModel()
    }

    fun loadFmList(classify : String) {
        checkViewAttached()
        val view =getView()
        view?.showLoading(null)
        addDisposable(fmModel.getRadioInfo(classify)
                      .subscribe({getView()?.run {
                           hideLoading()
                          it.apply {
                              when {
                                  // A non-success code shows msg when present but does not stop
                                  // the list update that follows.
                                  code != CommonCodes.SUCCESS -> msg?.apply {
                                      showMessage(this,code)
                                  }
                              }
                              // onFmList still runs after a non-success code, with whatever data
                              // came back, which may be null.
                              onFmList(data as ArrayList<FMBean.DataBean>?)
                          }
                      }},{
                     getView()?.run {
                         hideLoading()
                         showMessage(NetErrors.handleException(it),NetErrors.errorCode)
                         // After showing the error message, null is passed so the view still
                         // receives a list callback on failure.
                         onFmList(null)
                     }
                        }))
        }
    }
