package com.lantavel.mfstudy.wxapi

import com.lantavel.mfstudy.event.ErrorParams
import com.lantavel.mfstudy.media.EventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

/**
 * WeChat calls this screen back after a payment. The result (errCode 0 paid, -1 failed, -2
 * cancelled) is posted as ErrorParams, tagged with mWXAuthToken, and the screen closes as the
 * login callback does.
 */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp?) {
        // Only payment results are posted, failures and cancels included; this override does not
        // call the login handling, so a login result arriving here posts nothing.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // mWXAuthToken is read when the result arrives, so it must be set before the payment
            // starts.
            EventBus.post(ErrorParams(resp.errCode, resp.errStr, mWXAuthToken))
        }
    }

    companion object {
        /** Tag of the screen that started the payment, handed back in ErrorParams.requestCode. */
        var mWXAuthToken: String? = null
    }
}
