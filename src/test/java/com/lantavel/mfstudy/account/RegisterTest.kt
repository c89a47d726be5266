/*
 * Covers three uses of RegisterActivity: registering, resetting a forgotten password, and changing
 * the password. The screen reads its mode from the "action" extra and shows it in its title. The
 * fill helper walks the real form: type the mobile, ask for an SMS code, read the code the stub
 * server issued, type both passwords, and submit. The tests then check the stub server's users,
 * App.userInfoPref and the signed request. Two tests check that local checks and a wrong code
 * leave the server without a new account. The open helper starts an activity directly with an
 * optional PageType extra.
 */
package com.lantavel.mfstudy.account

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.alibaba.sdk.android.man.MANServiceProvider
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.type
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.ui.activity.AccountSecurityActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.RegisterActivity
import com.lantavel.mfstudy.ui.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Register an account, reset a forgotten password, change the password. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    @get:Rule
    val rule = ServerRule()

    @Test
    fun registerNewAccount() {
        // No screen of the app opens registration; it is started as RegisterActivity expects.
        val register = open(RegisterActivity::class.java, PageType.REGISTER) as RegisterActivity
        // The mobile and passwords here are the values that the sign and the stored user are
        // checked against below.
        fill(register, "13700000000", "abc123", "abc123")

        assertEquals("注册成功", Account.toast())
        assertTrue(register.isFinishing)
        val sent = Account.requests(rule, "api/register").single()
        // Takes everything after "code=" in the body, which is only the code when code is the
        // body's last field.
        val code = sent.body.substringAfter("code=")
        // The expected sign is Account.md5 of the fields sorted by name and joined with "&", here
        // code, mobile, password, password_confirm.
        assertEquals(Account.md5("code=$code&mobile=13700000000&password=abc123&password_confirm=abc123"), sent.header("sign"))
        // single with a predicate fails if the stub server has no user with this mobile, or more
        // than one.
        val user = rule.server.users().values.single { it.get("mobile").asString == "13700000000" }
        assertEquals("abc123", user.get("password").asString)
        // After registering, the new account is the one logged in, so its userid is stored
        // locally.
        assertEquals(user.get("userid").asString, App.userInfoPref!!.userid)
        assertTrue(MANServiceProvider.getService().getMANAnalytics().records.contains("userRegister:usernick"))
    }

    @Test
    fun resetForgottenPasswordFromLogin() {
        // Opened with no action extra and without logging in, as a logged-out user sees it.
        val login = open(LoginActivity::class.java, null)
        click(login, R.id.tv_pwd_login_tip)
        click(login, R.id.tv_forget_pwd_tip)
        // Forgetting the password opens the same RegisterActivity; only its title, checked next,
        // tells the mode.
        val reset = Screens.next(login) as RegisterActivity
        assertEquals("找回密码", reset.findViewById<TextView>(R.id.tv_register).text.toString())
        // 13800000000 is user 1001's mobile, which the password check on user 1001 below relies
        // on.
        fill(reset, "13800000000", "newpass", "newpass")

        assertEquals("修改密码成功", Account.toast())
        assertTrue(reset.isFinishing)
        assertEquals("newpass", rule.server.users()["1001"]!!.get("password").asString)
        // A successful reset also leaves user 1001 logged in locally.
        assertEquals("1001", App.userInfoPref!!.userid)
    }

    @Test
    fun changePasswordOpensFromAccountSecurity() {
        Screens.login(rule)
        val settings = open(SettingsActivity::class.java, null)
        click(settings, R.id.item_account_security)
        val security = Screens.next(settings) as AccountSecurityActivity
        click(security, R.id.item_update_pwd)
        val change = Screens.next(security) as RegisterActivity
        // The Account Security row passes UPDATE_PWD under the same "action" key that open() uses
        // for REGISTER.
        assertEquals(PageType.UPDATE_PWD, change.intent.getSerializableExtra("action"))
        assertEquals("修改密码", change.findViewById<TextView>(R.id.tv_register).text.toString())
    }

    @Test
    fun passwordMistakesAreRefusedWithoutRequest() {
        val register = open(RegisterActivity::class.java, PageType.REGISTER)
        type(register, R.id.et_mobile, "13700000000")
        // A code is typed, so the checks get past the code and reach the two password checks in
        // turn.
        type(register, R.id.et_identify, "123456")
        click(register, R.id.btn_register)
        assertEquals("请输入密码", Account.toast())
        type(register, R.id.et_pwd, "abc123")
        click(register, R.id.btn_register)
        assertEquals("请再次输入密码", Account.toast())
        type(register, R.id.et_pwd_confirm, "abc124")
        click(register, R.id.btn_register)
        assertEquals("您输入的两次密码不一致", Account.toast())
        // All three refusals happened on the device; no register request was made.
        assertEquals(emptyList<Any>(), Account.requests(rule, "api/register"))
    }

    @Test
    fun wrongCodeShowsServerMessage() {
        val register = open(RegisterActivity::class.java, PageType.REGISTER)
        type(register, R.id.et_mobile, "13700000000")
        // A code must be issued first; otherwise the wrong-code reply could not be told apart from
        // having no code at all.
        Account.askCode(register)
        // Picks a code that surely differs from the issued one: if 000000 was issued it uses
        // 111111, and 000000 otherwise.
        val wrong = if (rule.server.issuedSmsCode("13700000000") == "000000") "111111" else "000000"
        listOf(R.id.et_pwd to "abc123", R.id.et_pwd_confirm to "abc123", R.id.et_identify to wrong).forEach { type(register, it.first, it.second) }
        click(register, R.id.btn_register)
        assertEquals("验证码错误或已失效", Account.toast())
        // The refused registration left no account with this mobile on the server.
        assertTrue(rule.server.users().values.none { it.get("mobile").asString == "13700000000" })
    }

    /** Asks for the SMS code, then fills in the form with it and submits. */
    private fun fill(screen: Activity, mobile: String, password: String, confirm: String) {
        type(screen, R.id.et_mobile, mobile)
        Account.askCode(screen)
        assertEquals("验证码已发送", Account.toast())
        type(screen, R.id.et_identify, rule.server.issuedSmsCode(mobile)!!)
        type(screen, R.id.et_pwd, password)
        type(screen, R.id.et_pwd_confirm, confirm)
        click(screen, R.id.btn_register)
    }

    /**
     * Builds the intent itself, so a screen that no other screen opens can be started too; setup()
     * takes the activity through create, start and resume.
     */
    private fun open(type: Class<out Activity>, action: PageType?): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        // A null action puts no extra, as LoginActivity and SettingsActivity are opened here.
        action?.let { intent.putExtra("action", it) }
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
