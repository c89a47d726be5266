package com.lantavel.mfstudy.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lantavel.mfstudy.event.CodeParams
import com.lantavel.mfstudy.media.EventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat calls this screen back after a login request. A granted login posts its auth code as
 * CodeParams, tagged with the wxAuthRequestCode the requesting screen set, and the screen closes.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Built on first use, once the activity exists to serve as its context.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWXIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent on the latest callback when this screen is reused.
        setIntent(intent)
        handleWXIntent(intent)
    }

    private fun handleWXIntent(intent: Intent?) {
        try {
            api.handleIntent(intent, this)
        } catch (e: Exception) {
        }
        // Finishes after every callback, handled or not, so the screen never stays open.
        finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // A cancelled or denied login, or one with no code, posts nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK && resp.code != null) {
            EventBus.post(CodeParams(resp.code, wxAuthRequestCode))
        }
    }

    companion object {
        /** Tag of the screen that started the login, handed back in CodeParams.requestCode. */
        var wxAuthRequestCode: String? = null
    }
}
