/*
 * Starts payments and uploads an image for a ProgressView.View2 view, reporting each outcome back
 * through view callbacks. The Alipay path wraps the PayHelper call in an Observable so it runs on
 * the scheduler chosen by SchedulerProvider.ioToMain, then hands the returned map to
 * showPayResult. The WeChat path passes its parameters straight to PayHelper and reports nothing
 * to the view here. The upload path shows loading, then hides it on every branch and calls
 * showBadge with either the returned file or null. Subscriptions are registered through
 * addDisposable.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.text.TextUtils
import com.lantavel.mfstudy.callback.ProgressView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.library_pay.PayHelper
import com.lantavel.mfstudy.library_pay.PayResult
import com.lantavel.mfstudy.library_pay.PayStatus
import com.lantavel.mfstudy.model.FileModel
import io.reactivex.Observable
import java.io.File

/**
 * 支付相关的交互逻辑封装
 */
class PayPresenter : BasePresenter<ProgressView.View2>() {

    /**
     * 获取文件读写实例
     *
     * @return FileModel实例
     */
    private val fileModel: FileModel by lazy {
        FileModel()
    }

    /**
     * 支付宝支付
     *
     * @param activity 发起支付的Activity
     */
    fun payByAlipay(activity: Activity, orderInfo: String) {
        // payWithAlipay is called inside create, so it does not run on the caller's thread and its
        // map reaches the view in a single onNext.
        val disposable = Observable.create<Map<String, String>> { source ->
            val map = PayHelper.getInstance().payWithAlipay(activity, orderInfo)
            source.onNext(map)
        }.compose(SchedulerProvider.ioToMain())
                .subscribe({ map ->
                    showPayResult(map)
                }, {

                })
        addDisposable(disposable)
    }

    /**
     * 展示支付结果
     *
     * @param payInfoMap 支付结果
     */
    private fun showPayResult(payInfoMap: Map<String, String>?) {
        // PayResult reads the raw map; only its result text and resultStatus code decide what the
        // view is told.
        val mPayResult = PayResult(payInfoMap)
        val resultInfo = mPayResult.result
        val resultStatus = mPayResult.resultStatus
        // Both success and "loading" (still processing) count as complete for the view. Cancel and
        // every other status go through showToast with a message instead.
        if (TextUtils.equals(resultStatus, PayStatus.PAY_SUCCESS.code)) {
            view?.onComplete()
        } else if (TextUtils.equals(resultStatus, PayStatus.PAY_LOADING.code)) {
            view?.onComplete()
        } else if (TextUtils.equals(resultStatus, PayStatus.PAY_CANCEL.code)) {
            view?.showToast("取消支付")
        } else {
            view?.showToast(resultInfo)
        }
    }

    /**
     * 微信支付
     *
     * @param activity 发起支付的Activity
     * @param appID 应用ID
     * @param partnerId 商户号
     * @param prepayId 预付款ID
     * @param packageValue 请求package
     * @param nonceStr 随机字符串
     * @param timeStamp 时间戳
     * @param sign 签名
     */
    fun payByWechat(activity: Activity, appID: String, partnerId: String, prepayId: String, packageValue: String,
                    nonceStr: String, timeStamp: String, sign: String) {
        // The application context is passed rather than the activity, and this method neither
        // returns a result nor touches the view.
        PayHelper.getInstance().payWithWeChat(activity.applicationContext, appID, partnerId,
                prepayId, packageValue, nonceStr, timeStamp, sign)
    }

    /**
     * 上传图片
     *
     * @param path 图片绝对路径
     *
     * @param type 数据类型
     */
    fun uploadImage(path: String, type: Int) {
        // Requires an attached view before anything else is done.
        checkViewAttached()
        view?.showLoading(null)
        val file = File(path)
        // A missing file skips the upload entirely, but the view still gets hideLoading and a null
        // badge, so the loading state never hangs.
        if (file.exists()) {
            val disposable = fileModel.uploadImage(file).subscribe({ avatar ->
                view?.let {
                    it.hideLoading()
                    // A null badge is shown for a non-success code or a blank file. For example, a
                    // success code with data.file "a.png" gives showBadge("a.png", type). The type
                    // is passed through unchanged so the view can tell which upload finished.
                    if (avatar.code != CommonCodes.SUCCESS) {
                        it.showBadge(null, type)
                    } else {
                        if (!TextUtils.isEmpty(avatar.data?.file)) {
                            it.showBadge(avatar.data?.file, type)
                        } else {
                            it.showBadge(null, type)
                        }
                    }
                }
            }, {
                // A failed request ends the same way as a rejected one: loading hidden and a null
                // badge.
                view?.let {
                    it.hideLoading()
                    it.showBadge(null, type)
                }
            })
            addDisposable(disposable)
        } else {
            view?.let {
                it.hideLoading()
                it.showBadge(null, type)
            }
        }
    }
}
