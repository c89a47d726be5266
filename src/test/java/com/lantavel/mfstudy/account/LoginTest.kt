/*
 * Runs each login route end to end against the stub server: password and SMS code on
 * LoginActivity, and WeChat through a faked WXEntryActivity answer. Each test checks the success
 * toast, that the login screen closes, the request the stub recorded, and the user id stored in
 * App.userInfoPref.
 */
package com.lantavel.mfstudy.account

import android.content.Intent
import android.widget.TextView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.type
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Log in by password, by SMS code and by WeChat. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun passwordLoginFromMineTab() {
        val (main, mine) = Screens.tab(2)
        // While no one is logged in, the user-info button on the Mine tab opens LoginActivity.
        mine.requireView().findViewById<android.view.View>(R.id.btn_user_info).performClick()
        val login = Screens.next(main) as LoginActivity
        click(login, R.id.tv_pwd_login_tip)
        type(login, R.id.et_mobile, "13800000000")
        type(login, R.id.et_pwd, "123456")
        click(login, R.id.btn_login)

        assertEquals("登录成功", Account.toast())
        assertTrue(login.isFinishing)
        val sent = Account.requests(rule, "api/loginUser").single()
        // The sign header is the MD5 of the form fields joined as key=value with &, with the keys
        // in alphabetical order, so name comes before pwd.
        assertEquals(Account.md5("name=13800000000&pwd=123456"), sent.header("sign"))
        assertEquals("1001", App.userInfoPref!!.userid)
        assertTrue(ApiManager.token.isNotEmpty())
        // The Mine tab already shows the stub's nickname for user 1001 without being reopened.
        assertEquals("张同学", mine.requireView().findViewById<TextView>(R.id.tv_username).text.toString())
    }

    @Test
    fun smsCodeLogin() {
        val login = openLogin()
        type(login, R.id.et_mobile, "13800000000")
        Account.askCode(login)
        assertEquals("验证码已发送", Account.toast())
        val code = rule.server.issuedSmsCode("13800000000")!!
        type(login, R.id.et_identify, code)
        click(login, R.id.btn_login)

        assertEquals("登录成功", Account.toast())
        assertTrue(login.isFinishing)
        val sent = Account.requests(rule, "api/loginMobile").single()
        // The same rule applies with three fields, in the order code, mobile, type.
        assertEquals(Account.md5("code=$code&mobile=13800000000&type=APP"), sent.header("sign"))
        assertEquals("1001", App.userInfoPref!!.userid)
    }

    @Test
    fun weChatLogin() {
        // Without WeChat marked installed, the OpenSDK would not hand the login request on.
        Screens.installWeChat()
        val login = openLogin()
        click(login, R.id.iv_wx_login)
        Account.weChatGrants("wx_demo1002")

        assertEquals("登录成功", Account.toast())
        assertTrue(login.isFinishing)
        // In the stub, code wx_demo1002 belongs to user 1002, which matches the user id asserted
        // next.
        assertEquals("code=wx_demo1002", Account.requests(rule, "appWechatLogin").single().query)
        assertEquals("1002", App.userInfoPref!!.userid)
        assertTrue(App.userInfoPref!!.isWXLogin)
    }

    private fun openLogin(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).setup().get()
}
