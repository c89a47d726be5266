/*
 * Checks the login screen's input rules and how it shows server refusals. The first two tests type
 * bad or missing input, then assert the toast and that the stub server recorded no send-SMS or
 * login request. The other three let a request through, then assert that the server's message is
 * shown and that no user session is stored.
 */
package com.lantavel.mfstudy.account

import android.content.Intent
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.type
import com.lantavel.mfstudy.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The log-in screen's own checks, and the server's refusals it shows. */
@RunWith(RobolectricTestRunner::class)
class LoginCheckTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Lazy so the activity is built inside the test, after ServerRule has started the stub server
     * and set the schedulers. A plain initializer would run when JUnit constructs the class,
     * before the rule.
     */
    private val login by lazy {
        Robolectric.buildActivity(LoginActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).setup().get()
    }

    @Test
    fun emptyOrBadPhoneIsRefusedWithoutRequest() {
        Account.askCode(login)
        assertEquals("请输入手机号", Account.toast())
        type(login, R.id.et_mobile, "12345678901")
        Account.askCode(login)
        assertEquals("手机号格式不正确", Account.toast())
        click(login, R.id.btn_login)
        assertEquals("手机号格式不正确", Account.toast())
        // An empty list equals any other empty list, so this passes only if neither path was
        // called.
        assertEquals(emptyList<Any>(), Account.requests(rule, "api/appSendsms") + Account.requests(rule, "api/loginMobile"))
    }

    @Test
    fun emptyPasswordOrBadCodeIsRefusedWithoutRequest() {
        type(login, R.id.et_mobile, "13800000000")
        click(login, R.id.btn_login)
        assertEquals("请输入验证码", Account.toast())
        type(login, R.id.et_identify, "123")
        click(login, R.id.btn_login)
        assertEquals("验证码格式不正确", Account.toast())
        // Switches to password mode, where the empty password field is checked instead of the
        // code.
        click(login, R.id.tv_pwd_login_tip)
        click(login, R.id.btn_login)
        assertEquals("请输入密码", Account.toast())
        assertEquals(emptyList<Any>(), Account.requests(rule, "api/loginMobile") + Account.requests(rule, "api/loginUser"))
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        click(login, R.id.tv_pwd_login_tip)
        type(login, R.id.et_mobile, "13800000000")
        type(login, R.id.et_pwd, "000000")
        click(login, R.id.btn_login)
        assertEquals("账号或密码错误", Account.toast())
        assertFalse(login.isFinishing)
        assertNull(App.userInfoPref)
    }

    @Test
    fun wrongSmsCodeShowsServerMessage() {
        type(login, R.id.et_mobile, "13800000000")
        Account.askCode(login)
        // Picks a code the stub didn't issue: if it issued 000000 the test sends 111111, otherwise
        // it sends 000000.
        val wrong = if (rule.server.issuedSmsCode("13800000000") == "000000") "111111" else "000000"
        type(login, R.id.et_identify, wrong)
        click(login, R.id.btn_login)
        assertEquals("验证码错误或已失效", Account.toast())
        assertNull(App.userInfoPref)
    }

    @Test
    fun serverFailureIsShown() {
        // Sets up the stub so that the next api/loginUser call fails with status 500.
        rule.server.failNext("api/loginUser", 500, null)
        click(login, R.id.tv_pwd_login_tip)
        type(login, R.id.et_mobile, "13800000000")
        type(login, R.id.et_pwd, "123456")
        click(login, R.id.btn_login)
        assertEquals("未知错误~", Account.toast())
        assertNull(App.userInfoPref)
    }
}
