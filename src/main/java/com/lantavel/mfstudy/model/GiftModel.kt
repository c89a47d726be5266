package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class GiftModel : BaseModel() {
    /**
     * userID may be null and is passed on to getGiftList as is.
     */
    fun getGiftList(userID: String?, isGoods: String): Observable<GiftListBean> {
        // Every call here builds its request from service and then applies ioToMain, so the
        // request runs on IO and results arrive on the main thread.
        return ApiManager.service
                .getGifts(userID, isGoods)
                .compose(SchedulerProvider.ioToMain())
    }

    fun exchangeGift(userID: String, giftsGoodsID: String, mobile: String): Observable<EmptyBean> {
        return ApiManager.service
                .receiveGifts(userID, giftsGoodsID, mobile)
                .compose(SchedulerProvider.ioToMain())
    }

}
