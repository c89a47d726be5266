/*
 * Runs the WeChat binding flows against the stub server with WeChat marked installed. One test
 * logs in with a WeChat code that has no phone and follows the bind dialog to BindMobileActivity.
 * The other two log in user 1001 and bind a WeChat code from the Mine tab or from the account
 * security screen, checking the toast, the recorded request and the stored openid.
 */
package com.lantavel.mfstudy.account

import android.content.Intent
import android.view.View
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.type
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.ui.activity.AccountSecurityActivity
import com.lantavel.mfstudy.ui.activity.BindMobileActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Bind a phone to a WeChat account, bind WeChat to an account. */
@RunWith(RobolectricTestRunner::class)
class BindTest {
    @get:Rule
    val rule = ServerRule()

    @Before
    fun weChatInstalled() = Screens.installWeChat()

    @Test
    fun weChatAccountWithoutPhoneBindsOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).setup().get()
        click(login, R.id.iv_wx_login)
        // The dialog asserted next is the app's answer to this login, a WeChat account that has no
        // phone yet.
        Account.weChatGrants("wx_newbie")
        val ask = Screens.dialog()!!
        assertTrue(Screens.texts(ask.window!!.decorView).contains("您当前还没有绑定手机号！"))
        Screens.tapText(ask.window!!.decorView, "立即绑定")
        val bind = Screens.next(login) as BindMobileActivity
        assertEquals(PageType.BIND_MOBILE, bind.intent.getSerializableExtra("action"))

        type(bind, R.id.et_mobile, "13700000000")
        Account.askCode(bind)
        assertEquals("短信已发送，请查收", Account.toast())
        // Reads the code the stub issued for this number, so the submit carries the right code.
        type(bind, R.id.et_identify, rule.server.issuedSmsCode("13700000000")!!)
        click(bind, R.id.btn_submit)

        assertTrue(Screens.texts(Screens.dialog()!!.window!!.decorView).contains("绑定成功"))
        val userId = App.userInfoPref!!.userid!!
        assertEquals("13700000000", rule.server.users()[userId]!!.get("mobile").asString)
        assertTrue(App.userInfoPref!!.isBindMobile)
    }

    @Test
    fun bindWeChatFromMineTab() {
        Screens.login(rule)
        val (_, mine) = Screens.tab(2)
        val bindItem = mine.requireView().findViewById<View>(R.id.btn_bind)
        assertTrue(Screens.texts(bindItem).containsAll(listOf("绑定微信", "未绑定")))
        bindItem.performClick()
        Account.weChatGrants("wx_zhang")

        assertEquals("绑定成功", Account.toast())
        // The two queries are compared as sets of key=value pairs, so the order of the parameters
        // doesn't matter.
        assertEquals("code=wx_zhang&user_id=1001".split("&").toSet(), Account.requests(rule, "appWechatBinding").single().query.split("&").toSet())
        assertEquals("zhang", rule.server.users()["1001"]!!.get("openid").asString)
        assertTrue(Screens.texts(bindItem).contains("已绑定"))
    }

    @Test
    fun weChatOfAnotherAccountIsRefused() {
        Screens.login(rule)
        val security = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup().get()
        click(security, R.id.item_bind_wx)
        // The same code logs in user 1002 in LoginTest, so this WeChat already belongs to another
        // account than 1001.
        Account.weChatGrants("wx_demo1002")

        assertEquals("该微信已绑定其他账号", Account.toast())
        assertTrue(Screens.texts(security.findViewById(R.id.item_bind_wx)).contains("未绑定"))
        assertEquals("", rule.server.users()["1001"]!!.get("openid").asString)
    }
}
