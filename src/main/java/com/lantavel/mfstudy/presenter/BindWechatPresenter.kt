/*
 * Sends a user ID and code to LoginModel to bind a WeChat account, then reports the outcome to the
 * attached UploadView.ResultView. bindWechat shows a loading indicator and subscribes to the
 * model's result. Both the success and error branches hide the indicator before showing a message.
 * The subscription is registered through addDisposable.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.UploadView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.LoginModel
import com.lantavel.mfstudy.model.bean.BindWechatBean
import io.reactivex.functions.Consumer

class BindWechatPresenter : BasePresenter<UploadView.ResultView>() {

    private val loginModel by lazy { LoginModel() }

    fun bindWechat(userID: String, code: String) {
        checkViewAttached()
        view?.showLoading("")
        val disposable = loginModel.bindWechat(userID, code)
                .subscribe(Consumer<BindWechatBean> { bean ->
                    view?.run {
                        hideLoading()
                        val responseCode = bean.code
                        if (CommonCodes.SUCCESS == responseCode) {
                            showMessage("绑定成功", responseCode)
                            // The nickname may be null when the response has no data.
                            onUploadSuccess(bean.data?.wechat_nickname)
                        } else {
                            // A failure code shows the server's msg only if one is present;
                            // otherwise the user sees nothing beyond the hidden loader.
                            bean.msg?.let { showMessage(it, responseCode) }
                        }
                    }
                }, Consumer<Throwable> { e ->
                    view?.run {
                        hideLoading()
                        // Network failures take their text and code from NetErrors, not
                        // from the response body.
                        showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }
}
