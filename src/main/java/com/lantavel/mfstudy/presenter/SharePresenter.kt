/*
 * Fetches share info from MiscRepository under the key "FM_share" and, when a link is present,
 * shares it through ShareHelper on a chosen channel. isViewAttached loads the bean and passes its
 * data to the view. share takes such a data bean with an Activity and an IUiListener, and forwards
 * the bean's fields together with a bitmap decoded from the app logo resource.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShareInfoCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.model.MiscRepository
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.tencent.tauth.IUiListener

class SharePresenter : BasePresenter<ShareInfoCallback.Callback>() {

    private val settingsModel: MiscRepository by lazy { MiscRepository() }

    fun isViewAttached() {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = settingsModel.getShareInfo("FM_share")
            .subscribe({
                view?.let { view ->
                    view.hideLoading()
                    // Nothing reaches onShareInfo when the response or its data is null. Failures
                    // only hide loading and show no message.
                    if (it != null) {
                        val data = it.data
                        if (data != null) {
                            view.onShareInfo(data)
                        }
                    }
                }
            }, {
                view?.let { view ->
                    view.hideLoading()
                }
            })
        addDisposable(disposable)
    }

    fun share(activity: Activity, channel: ShareChannel, listener: IUiListener, dataBean: ShareInfoBean.DataBean) {
        // A null url becomes empty first, so missing and empty links both take the error branch.
        val url = dataBean.url ?: ""
        if (!TextUtils.isEmpty(url)) {
            val title = dataBean.title
            val desc = dataBean.desc
            // Title and desc are passed as they are, while a null logo is replaced before the
            // call.
            val logo = dataBean.logo ?: ""
            val bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
            ShareHelper.getInstance()
                .share(activity, channel, title, desc, logo, bmp, url, listener)
        } else {
            // arguments error
            view?.showMessage("分享参数异常", CommonCodes.ERROR)
        }
    }

}
