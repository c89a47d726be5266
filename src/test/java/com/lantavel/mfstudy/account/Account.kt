/*
 * Shared steps for the account tests: typing and clicking on a screen, reading the latest toast,
 * pressing a code field's send button, faking WeChat's login answer, and reading what the stub
 * server recorded. click and askCode run the main looper afterwards so the screen's reaction is in
 * place; type does not.
 */
package com.lantavel.mfstudy.account

import android.app.Activity
import android.widget.TextView
import com.lantavel.mfstudy.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.ui.activity.MainActivity
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import org.robolectric.shadows.ShadowToast
import stubserver.Recorded
import java.security.MessageDigest

/** Test steps shared by the account tests. */
object Account {
    fun type(screen: Activity, id: Int, text: String) = screen.findViewById<SeniorEditText>(id).setText(text)

    fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        Screens.idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Presses the "get code" button of a SeniorEditText code field. */
    fun askCode(screen: Activity, id: Int = R.id.et_identify) {
        (screen.findViewById<ViewGroup>(id).getChildAt(1)).performClick()
        Screens.idle()
    }

    /** WeChat answers the log-in request: it starts the app's WXEntryActivity with a granted SendAuth.Resp. */
    fun weChatGrants(code: String) {
        // The Resp carries ERR_OK and a non-null code, the two things WXEntryActivity checks
        // before posting CodeParams.
        Screens.weChatAnswers(WXEntryActivity::class.java,
            SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; this.code = code; state = "mfd_wx_auth" })
    }

    fun requests(rule: ServerRule, path: String): List<Recorded> = rule.server.requests().filter { it.path == path }

    /**
     * Gives lowercase hex with two digits per byte: a byte of -1 gives ff and a byte of 10 gives
     * 0a.
     */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
