package com.lantavel.mfstudy.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lantavel.mfstudy.event.ErrorParams
import com.lantavel.mfstudy.media.EventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat calls this screen back after a payment. The result (errCode 0 paid, -1 failed, -2
 * cancelled) is posted as ErrorParams, tagged with mWXAuthToken, and the screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private val api by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWXIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleWXIntent(intent)
    }

    private fun handleWXIntent(intent: Intent?) {
        try {
            api.handleIntent(intent, this)
        } catch (e: Exception) {
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.post(ErrorParams(resp.errCode, resp.errStr, mWXAuthToken))
        }
    }

    companion object {
        /** Tag of the screen that started the payment, handed back in ErrorParams.requestCode. */
        var mWXAuthToken: String? = null
    }
}
