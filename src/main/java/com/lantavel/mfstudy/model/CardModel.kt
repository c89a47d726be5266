/*
 * Wraps two card-related service calls, each returning an Observable composed with
 * SchedulerProvider.ioToMain.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.EmptyBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

/**
 * Describe: 激活卡
 */
class CardModel : BaseModel() {
    /**
     * Requests a verification code for userID and mobile by passing the fixed type "order" to
     * sendVerifyCode.
     */
    fun submitOrder(userID: String, mobile: String): Observable<EmptyBean> {
         return ApiManager.service.sendVerifyCode(userID, mobile, "order")
                 .compose(SchedulerProvider.ioToMain())
    }

    /**
     * code is nullable and forwarded unchanged, so verifyCard receives null when no code is given.
     */
    fun activateCard(userID: String, mobile: String, code: String?, cardCode: String): Observable<EmptyBean> {
        return ApiManager.service.verifyCard(userID, mobile, code, cardCode)
                .compose(SchedulerProvider.ioToMain())
    }
}
