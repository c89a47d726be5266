/*
 * Tests the gift screen the home tab opens by itself, and claiming a gift through
 * api_shop/receive_gifts. giftScreen signs in the given user, or stays a guest for null, then
 * opens tab 0 and takes the next started activity. courses reads the test server's user record, so
 * a claim is proven by the course being granted on the server rather than only by the screen. The
 * four tests cover a normal claim, an account without a phone that binds one first, a guest who
 * logs in first, and a user who already owns every gift.
 */
package com.lantavel.mfstudy.homestore

import android.app.Activity
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.type
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.ui.activity.BindMobileActivity
import com.lantavel.mfstudy.ui.activity.GiftActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home page opens the gift screen (api_shop/getGifts); a gift is claimed (api_shop/receive_gifts). */
@RunWith(RobolectricTestRunner::class)
class GiftTest {
    @get:Rule
    val rule = ServerRule()

    /** The home tab opens the gift screen by itself the first time a gift activity is on. */
    private fun giftScreen(userId: String?): GiftActivity {
        if (userId != null) Screens.login(rule, userId)
        val (main, _) = Screens.tab(0)
        return Screens.next(main) as GiftActivity
    }

    /**
     * The double bang fails if the server has no record for the user, and getAsJsonArray reads the
     * course ids held on the server side.
     */
    private fun courses(userId: String) = rule.server.users()[userId]!!.getAsJsonArray("courses").map { it.asString }

    private fun gifts(screen: Activity) = Screens.texts(screen.findViewById(R.id.mRecyclerView))

    @Test
    fun theHomePageOpensTheGiftAndTheChosenGiftIsClaimed() {
        val gift = giftScreen("1002")
        assertEquals(listOf("经济法基础冲刺班"), gifts(gift))

        // Submitting before choosing a gift only shows a toast. No claim request is sent.
        click(gift, R.id.btn_submit)
        assertEquals("请先选择礼包", Account.toast())
        assertTrue(Account.requests(rule, "api_shop/receive_gifts").isEmpty())

        Store.tapRow(gift.findViewById(R.id.mRecyclerView), "经济法基础冲刺班")
        click(gift, R.id.btn_submit)
        val sent = Account.requests(rule, "api_shop/receive_gifts").single()
        // The query is split so parameter order does not matter. The claim carries the user, gift
        // goods id 502 and the account's phone.
        assertTrue(sent.query.split("&").containsAll(listOf("user_id=1002", "gifts_goods_id=502", "mobile=13900000000")))
        assertTrue(gift.isFinishing)
        // Goods 502 grants course 102 to the user on the server.
        assertTrue(courses("1002").contains("102"))
    }

    @Test
    fun anAccountWithoutAPhoneBindsOneAndThenClaims() {
        val gift = giftScreen("1003")
        Store.tapRow(gift.findViewById(R.id.mRecyclerView), "经济法基础冲刺班")
        click(gift, R.id.btn_submit)
        // User 1003 has no phone, so submitting opens the bind screen with the GET_REWARD action
        // instead of claiming.
        val bind = Screens.next(gift) as BindMobileActivity
        assertEquals(PageType.GET_REWARD, bind.intent.getSerializableExtra("action"))
        assertTrue(Account.requests(rule, "api_shop/receive_gifts").isEmpty())

        type(bind, R.id.et_mobile, "13700000000")
        Account.askCode(bind)
        // The code typed is the one the test server issued for that number, read back through
        // issuedSmsCode.
        type(bind, R.id.et_identify, rule.server.issuedSmsCode("13700000000")!!)
        click(bind, R.id.btn_submit)

        assertEquals("13700000000", rule.server.users()["1003"]!!.get("mobile").asString)
        // After binding, the claim goes out on its own with the newly bound number, and both
        // screens close.
        assertTrue(Account.requests(rule, "api_shop/receive_gifts").single().query.contains("mobile=13700000000"))
        assertTrue(courses("1003").contains("102"))
        assertTrue(bind.isFinishing)
        assertTrue(gift.isFinishing)
    }

    @Test
    fun aGuestLogsInFirstAndTheGiftsAreReloadedForTheAccount() {
        val gift = giftScreen(null)
        Store.tapRow(gift.findViewById(R.id.mRecyclerView), "经济法基础冲刺班")
        click(gift, R.id.btn_submit)
        // A guest's submit opens login, and the gift screen stays underneath it.
        val login = Screens.next(gift) as LoginActivity
        click(login, R.id.tv_pwd_login_tip)
        type(login, R.id.et_mobile, "13900000000")
        type(login, R.id.et_pwd, "654321")
        click(login, R.id.btn_login)

        // After login the gifts are asked again for user 1002 with is_goods=1. The Home feed asked
        // the same endpoint with is_goods=0.
        assertEquals(setOf("user_id=1002", "is_goods=1"), Account.requests(rule, "api_shop/getGifts").last().query.split("&").toSet())
        Store.tapRow(gift.findViewById(R.id.mRecyclerView), "经济法基础冲刺班")
        click(gift, R.id.btn_submit)
        assertTrue(gift.isFinishing)
        assertTrue(courses("1002").contains("102"))
    }

    @Test
    fun whenEveryGiftIsOwnedTheScreenSaysSoAndCloses() {
        // User 1001 already owns course 102, so choosing the gift gives a toast, then a dialog,
        // and closing the dialog finishes the screen without any claim.
        val gift = giftScreen("1001")
        Store.tapRow(gift.findViewById(R.id.mRecyclerView), "经济法基础冲刺班")
        assertEquals("您已经拥有该课程", Account.toast())

        val warning = Screens.dialog()!!
        assertTrue(Screens.texts(warning.window!!.decorView).contains("礼品已全部兑换完毕"))
        Screens.tapText(warning.window!!.decorView, "我知道了")
        assertTrue(gift.isFinishing)
        assertTrue(Account.requests(rule, "api_shop/receive_gifts").isEmpty())
    }
}
