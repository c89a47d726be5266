/*
 * Drives the profile screen reached from the Mine tab and checks that each edit lands in three
 * places: the stub server's record of user 1001, the label on the profile screen, and, for avatar
 * and sex, App.userInfoPref. The avatar test plays the gallery picker by hand: it catches the pick
 * intent, writes a real PNG into the cache directory, and feeds it back as the activity result.
 * The nickname tests go through UpdateUsernameActivity; one checks that too long or unchanged
 * names give a toast and send no editUserInfo request.
 */
package com.lantavel.mfstudy.account

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.account.Account.click
import com.lantavel.mfstudy.account.Account.requests
import com.lantavel.mfstudy.settings.Mine
import com.lantavel.mfstudy.ui.activity.UpdateUsernameActivity
import com.lantavel.mfstudy.ui.activity.UserInfoActivity
import com.lantavel.mfstudy.ui.widget.CustomEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Mine -> profile: a new avatar from the picker, the nickname and the sex. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * Logs in, opens Mine and taps the user-info entry; the cast throws if any other screen was
     * started.
     */
    private fun openProfile(): UserInfoActivity {
        Screens.login(rule)
        val (main, mine) = Screens.tab(2)
        return Mine.open(main, mine, R.id.btn_user_info) as UserInfoActivity
    }

    /**
     * Every profile row has its own tv_right, so the row id is looked up first to pick the right
     * label.
     */
    private fun right(screen: Activity, item: Int) =
        screen.findViewById<View>(item).findViewById<TextView>(R.id.tv_right).text.toString()

    /**
     * User 1001 is the account Screens.login signs in; the `!!` fails the test if the stub server
     * has no such user.
     */
    private fun server(key: String) = rule.server.users()["1001"]!!.get(key).asString

    @Test
    fun anAvatarFromTheGalleryIsUploadedAndSet() {
        val profile = openProfile()
        click(profile, R.id.iv_avater)
        Mine.tapInDialog("打开相册")
        // The for-result intent is kept so that receiveResult on the next lines can route the
        // reply back to the same request.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val photo = File(profile.cacheDir, "photo.png")
        // A real 16×16 PNG is written because the screen reads the picked file; a missing or empty
        // file would not give an upload to check.
        FileOutputStream(photo).use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Runs the posted work so that the upload and its reply are handled before the asserts.
        Screens.idle()

        assertTrue(requests(rule, "v1/uploadImg").single().body.contains("photo.png"))
        val avatar = App.userInfoPref!!.avatar!!
        // The stored avatar is the URL the stub server returned, under its own base URL plus
        // files/uploads/.
        assertTrue(avatar.startsWith(rule.server.baseUrl() + "files/uploads/"))
        assertEquals(avatar, server("avatar"))
        assertEquals("修改成功", Account.toast())
    }

    @Test
    fun nicknameAndSexEditsReachTheServer() {
        val profile = openProfile()
        assertEquals("张同学", right(profile, R.id.item_username))
        click(profile, R.id.item_username)
        val edit = Screens.next(profile) as UpdateUsernameActivity
        edit.findViewById<CustomEditText>(R.id.et_username).setText("小张")
        click(edit, R.id.btn_submit)
        // The edit screen finishing shows that the submit was accepted and the screen closed
        // itself.
        assertTrue(edit.isFinishing)
        assertEquals("小张", server("nickname"))
        assertEquals("小张", right(profile, R.id.item_username))

        assertEquals("男", right(profile, R.id.item_sex))
        // Choosing "女" is checked as "2" both on the server and in the stored preferences, while
        // the label shows the word.
        click(profile, R.id.item_sex)
        Mine.tapInDialog("女")
        assertEquals("2", server("sex"))
        assertEquals("女", right(profile, R.id.item_sex))
        assertEquals("2", App.userInfoPref!!.sex)
    }

    @Test
    fun aNicknameTooLongOrUnchangedIsNotSent() {
        val profile = openProfile()
        click(profile, R.id.item_username)
        val edit = Screens.next(profile) as UpdateUsernameActivity
        // Submitting without typing keeps the current nickname, so the unchanged-name check fires
        // first.
        click(edit, R.id.btn_submit)
        assertEquals("您输入的昵称跟原来的一样", Account.toast())
        // Nine characters, one more than the limit of 8 that the toast names.
        edit.findViewById<CustomEditText>(R.id.et_username).setText("一二三四五六七八九")
        click(edit, R.id.btn_submit)
        assertEquals("昵称不能超过8个字", Account.toast())
        assertFalse(edit.isFinishing)
        // Neither refused submit reached the server.
        assertTrue(requests(rule, "v1/user/editUserInfo").isEmpty())
    }
}
