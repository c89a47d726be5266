/*
 * Drives the gift screen: both methods tell the view to show loading, subscribe to a GiftModel
 * request, then hide loading and choose one view callback based on the response code and payload.
 * Each subscription goes to addDisposable. Every view call goes through getView()?, so a result
 * that arrives when there is no view does nothing.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.GiftView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.GiftModel

/**
 * 礼品相关逻辑。
 */
class GiftPresenter : BasePresenter<GiftView.View2>() {

    /**
     * Created on first access by either method, then reused for every later request.
     */
    private val giftModel by lazy { GiftModel() }

    fun loadGiftInfo(userID: String?) {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = giftModel.getGiftList(userID, "1").subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                } else {
                    value.data?.run {
                        // A null activity_info or a false hadReward() both lead to showGoods; only
                        // an explicit true calls finishRefresh instead.
                        if (activity_info?.hadReward() == true) {
                            finishRefresh()
                        } else {
                            showGoods(goods_list)
                        }
                    }
                }
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                // Kotlin evaluates arguments left to right, so errorCode is read only after
                // handleException(throwable) has run.
                showMessage(mapper.handleException(throwable), mapper.errorCode)
            }

        }

        addDisposable(disposable)
    }

    fun exchangeGift(userID: String, giftsGoodsID: String, mobile: String) {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = giftModel.exchangeGift(userID, giftsGoodsID, mobile).subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                } else {
                    // Success passes no payload to the view here; a non-success code with a null
                    // msg leaves the view with loading hidden and nothing else shown.
                    showEmpty()
                }
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
            }

        }

        addDisposable(disposable)
    }

}
