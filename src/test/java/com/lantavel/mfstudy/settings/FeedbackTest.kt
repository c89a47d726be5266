/*
 * Covers sending feedback from the about page in three cases: with an album picture, refused by
 * the server, and with no user logged in. about() walks Mine -> settings -> about. submit() types
 * the text, checks that the button is enabled, taps it and waits. The picture is uploaded through
 * v1/uploadImg as soon as it is picked. The feedback body is a form that form() splits into
 * decoded fields; its thumb field holds the uploaded file's URL.
 */
package com.lantavel.mfstudy.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.SuggestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLDecoder
import java.util.Base64

/** Feedback with a screenshot: Mine -> settings -> about -> feedback (v1/uploadImg, api_shop/storeSuggestion). */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @get:Rule
    val rule = ServerRule()

    /** Mine -> settings -> about -> feedback. */
    private fun about(): Activity {
        val (main, mine) = Screens.tab(2)
        val settings = Mine.open(main, mine, R.id.btn_settings)
        return Mine.open(settings, settings, R.id.item_about)
    }

    /**
     * Asserting that the button is enabled makes a disabled button fail here, instead of the click
     * silently doing nothing.
     */
    private fun submit(suggest: Activity, text: String) {
        suggest.findViewById<EditText>(R.id.answer_input_view).setText(text)
        assertTrue(suggest.findViewById<View>(R.id.btn_submit).isEnabled)
        suggest.findViewById<View>(R.id.btn_submit).performClick()
        Screens.idle()
    }

    /**
     * Splits on '&'. The key is the text before the first '='; the value is the rest, URL-decoded.
     * So "user_id=1001&content=%E8..." gives user_id to 1001 and content to the decoded text.
     */
    private fun form(body: String) = body.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    @Test
    fun feedbackWithAPictureFromTheAlbumReachesTheServer() {
        Screens.login(rule)
        val about = about()
        val suggest = Mine.open(about, about, R.id.item_suggest) as SuggestActivity
        // The add button shows a chooser dialog; its album entry starts an ACTION_PICK for a
        // result.
        suggest.findViewById<View>(R.id.iv_add).performClick()
        Mine.tapInDialog("打开相册")
        val pick = shadowOf(suggest).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The bytes are written to a real file in the cache dir, so the returned Uri points at
        // something readable.
        val png = File(suggest.cacheDir, "shot.png").apply {
            writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        }
        // The result is delivered to the same request intent that was started, as a picker would
        // answer.
        shadowOf(suggest).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        Screens.idle()
        // The photo area appears, and the picture has already been uploaded by the time it is
        // picked.
        assertEquals(View.VISIBLE, suggest.findViewById<View>(R.id.rl_photo).visibility)
        assertEquals("v1/uploadImg", rule.server.requests().last().path)

        submit(suggest, "视频偶尔卡顿")
        val sent = form(rule.server.requests().last().body)
        assertEquals("api_shop/storeSuggestion", rule.server.requests().last().path)
        // The form carries user 1001, the entered text, and a thumb URL under the server's
        // files/uploads/.
        assertEquals("1001", sent["user_id"])
        assertEquals("视频偶尔卡顿", sent["content"])
        assertTrue(sent["thumb"]!!, sent["thumb"]!!.startsWith(rule.server.baseUrl() + "files/uploads/"))
        assertEquals("非常感谢您的反馈", ShadowToast.getTextOfLatestToast())
        // A successful send toasts thanks and finishes the screen.
        assertTrue(suggest.isFinishing)
    }

    @Test
    fun aRefusedFeedbackIsShownAndRetryingAtOnceIsThrottled() {
        Screens.login(rule)
        val about = about()
        val suggest = Mine.open(about, about, R.id.item_suggest)
        // The refusal comes as code 400 inside an HTTP 200 answer, and its msg is toasted.
        rule.server.failNext("api_shop/storeSuggestion", 200, """{"code":400,"msg":"反馈内容不能超过500字","data":null}""")
        submit(suggest, "太长的反馈")
        assertEquals("反馈内容不能超过500字", ShadowToast.getTextOfLatestToast())

        // All requests are counted; a throttled retry must add none and toast 您的操作过于频繁 instead.
        val before = rule.server.requests().size
        submit(suggest, "再试一次")
        assertEquals("您的操作过于频繁", ShadowToast.getTextOfLatestToast())
        assertEquals(before, rule.server.requests().size)
    }

    @Test
    fun feedbackAsksALoggedOutUserToLogIn() {
        val about = about()
        // Clears the started activities so the null check below covers only this tap.
        shadowOf(about).clearNextStartedActivities()
        about.findViewById<View>(R.id.item_suggest).performClick()
        Screens.idle()
        assertTrue(Mine.dialogTexts().contains("当前操作需要先登录。"))
        assertNull(shadowOf(about).nextStartedActivity)
    }
}
