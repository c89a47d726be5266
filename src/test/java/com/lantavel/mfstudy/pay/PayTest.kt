/*
 * Tests the web checkout's two payment calls, from a bridge message sent by the page to the page
 * the web screen loads next. checkout() logs in and opens the shop page. Web.call then sends
 * payByAli or payByWX with the order id and the pay data, as the page would. An unpaid answer
 * keeps the shop page and toasts 取消支付; a paid answer loads the order's page built by resultPage().
 * Alipay's answer is preset with PayTask.setNextResultForTest, while WeChat's answer comes back
 * through WXPayEntryActivity.
 */
package com.lantavel.mfstudy.pay

import com.alipay.sdk.app.PayTask
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.settings.Web
import com.lantavel.mfstudy.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The web checkout's payByAli / payByWX calls go through PayPresenter and PayHelper to
 * Alipay (its stand-in answers unpaid unless a test says otherwise) or to WeChat Pay (a PayReq to
 * the WeChat app, whose answer comes back through wxapi.WXPayEntryActivity); only a paid answer
 * opens the pay result page of the order.
 */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * A getter, so the URL is read from the running server at each use.
     */
    private val base get() = rule.server.baseUrl()

    private fun checkout() = Screens.login(rule).let { Web.open("${base}web/shop") }

    /**
     * For order 7002 this is {base}web/pay/result?order_id=7002&token= followed by the session
     * token.
     */
    private fun resultPage(order: String) = "${base}web/pay/result?order_id=$order&token=${ApiManager.token}"

    @Test
    fun alipayLeavesTheOrderUnpaidUnlessAlipaySaysPaid() {
        val web = checkout()
        Web.call(web, """{"method":"payByAli","data":{"orderId":"7001","payData":"app_id=2021&out_trade_no=7001&total_amount=980.00"}}""", "onPay")
        // The third argument names the page callback; after an unpaid answer, onPay receives an
        // empty string.
        assertEquals("onPay" to "", Web.lastCall(web))
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast())
        // The shop page stays loaded, with the session token appended.
        assertEquals("${base}web/shop?token=${ApiManager.token}", Web.loadedUrl(web))

        // resultStatus 9000, preset for the next call only, counts as paid, so this call loads the
        // result page.
        PayTask.setNextResultForTest(mapOf("resultStatus" to "9000", "result" to "{\"out_trade_no\":\"7002\"}", "memo" to ""))
        Web.call(web, """{"method":"payByAli","data":{"orderId":"7002","payData":"app_id=2021&out_trade_no=7002&total_amount=980.00"}}""")
        assertEquals(resultPage("7002"), Web.loadedUrl(web))
    }

    @Test
    fun weChatPayAsksWeChatAndItsAnswerDecidesTheResultPage() {
        // WeChat must count as installed before the checkout asks to pay with it.
        Screens.installWeChat()
        val web = checkout()
        val payData = """{"appid":"wx_app","partnerid":"1900000109","prepayid":"wx201410272009395522657a690389285100","package":"Sign=WXPay","noncestr":"5K8264ILTKCH16CQ2502SI8ZNMTM67VS","timestamp":"1412000000","sign":"C380BEC2BFD727A4B6845133519F3AD6"}"""
        Web.call(web, """{"method":"payByWX","data":{"orderId":"7003","payData":$payData}}""", "onPay")
        // Drains every started activity. single() then fails unless exactly one of them carries
        // the pay request's prepay id.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        val toWeChat = started.single { it.hasExtra("_wxapi_payreq_prepayid") }
        assertEquals("com.tencent.mm", toWeChat.component!!.packageName)
        assertEquals("wx201410272009395522657a690389285100", toWeChat.getStringExtra("_wxapi_payreq_prepayid"))

        // WeChat's errCode -2 (user cancelled) for the same prepay id takes the unpaid path.
        Screens.weChatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = -2; prepayId = "wx201410272009395522657a690389285100" })
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast())
        assertEquals("${base}web/shop?token=${ApiManager.token}", Web.loadedUrl(web))

        // The same order is paid again. errCode 0 is WeChat's success code, so the result page for
        // 7003 loads.
        Web.call(web, """{"method":"payByWX","data":{"orderId":"7003","payData":$payData}}""")
        Screens.weChatAnswers(WXPayEntryActivity::class.java, PayResp().apply { errCode = 0; prepayId = "wx201410272009395522657a690389285100" })
        assertEquals(resultPage("7003"), Web.loadedUrl(web))
    }
}
