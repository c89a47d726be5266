/*
 * Tests activating a study card from the Mine tab's card screen. A user whose mobile is already
 * bound sees the number filled in and no code field, so submitting goes straight to
 * api_shop/verify_card. A user created through Mine.loginWithNewWechat must first request an SMS
 * code, then submit the card with it. After each submit the test reads the user's course list from
 * the server, and an unknown card leaves both that list and the screen unchanged.
 */
package com.lantavel.mfstudy.settings

import android.app.Activity
import android.view.View
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.widget.SeniorEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Activating a study card: Mine -> my card (api_shop/send_verify_code, api_shop/verify_card). */
@RunWith(RobolectricTestRunner::class)
class StudyCardTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * The screen is opened after any login the test did, so it starts with that user's data.
     */
    private fun cardScreen(): Activity {
        val (main, mine) = Screens.tab(2)
        return Mine.open(main, mine, R.id.btn_my_card)
    }

    private fun field(screen: Activity, id: Int) = screen.findViewById<SeniorEditText>(id)

    /**
     * Reads the course ids the test server stores for a user; the !! throws if the id is not in
     * the server's user table.
     */
    private fun courses(userId: String) = rule.server.users()[userId]!!.getAsJsonArray("courses").map { it.asString }

    @Test
    fun aBoundMobileActivatesACardWithoutACode() {
        Screens.login(rule, "1002")
        val screen = cardScreen()
        assertEquals("13900000000", field(screen, R.id.et_mobile).text)
        // With the mobile already bound, the code field is hidden and no code is asked for.
        assertEquals(View.GONE, field(screen, R.id.et_identify).visibility)

        // For user 1002, card MF20240001 must add course 102.
        field(screen, R.id.et_code).setText("MF20240001")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        Screens.idle()
        assertEquals("api_shop/verify_card", rule.server.requests().last().path)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertTrue(courses("1002").contains("102"))
    }

    @Test
    fun anUnboundMobileGetsACodeFirst() {
        Mine.loginWithNewWechat()
        val screen = cardScreen()
        val identify = field(screen, R.id.et_identify)
        assertEquals(View.VISIBLE, identify.visibility)
        field(screen, R.id.et_mobile).setText("13700000000")
        Screens.tapText(identify, "获取验证码")
        // The code request is sent as a form body, and its type field must be order.
        assertEquals("type=order", rule.server.requests().last().body.split("&").first { it.startsWith("type=") })
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // The wait lets the countdown tick, so the code field's button shows the 60-second resend
        // text.
        Screens.waitFor(300)
        assertTrue(Screens.texts(identify).contains("60s后重新获取"))

        // issuedSmsCode reads back the code the server issued for that number, so the test submits
        // what the user would type.
        identify.setText(rule.server.issuedSmsCode("13700000000"))
        field(screen, R.id.et_code).setText("MF20240002")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        Screens.idle()
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        // The new user has no fixed id, so it is found as the one user whose nickname has the
        // matching prefix; single throws if there are none or several.
        val userId = rule.server.users().values.single { it.get("nickname").asString.startsWith("微信用户") }.get("userid").asString
        assertTrue(courses(userId).contains("101"))
    }

    @Test
    fun anUnknownCardIsRefusedWithTheServersMessage() {
        Screens.login(rule, "1002")
        val screen = cardScreen()
        field(screen, R.id.et_code).setText("MF00000000")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        Screens.idle()
        // The toast carries the server's own refusal text, and the screen stays open.
        assertEquals("卡号不存在", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertFalse(courses("1002").contains("102"))
    }
}
