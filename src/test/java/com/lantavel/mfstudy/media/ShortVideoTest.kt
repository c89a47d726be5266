/*
 * Drives the short-video screens with Robolectric against the ServerRule's server, and checks both
 * what the screens show and the requests they send. Every test starts from shortVideos(), which
 * logs in, opens the Home tab and taps its short-video card. The player and comment helpers build
 * on the list screen that shortVideos() returns. lastCall() skips paths under files/ because image
 * loads reach the same server, so it returns the last API request. After each click the test calls
 * Screens.idle() before reading requests or views, and rule.server.requests() holds every request
 * sent during the test.
 */
package com.lantavel.mfstudy.media

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.ui.activity.ShortVideoActivity
import com.lantavel.mfstudy.ui.activity.ShortVideoDetailActivity
import com.lantavel.mfstudy.ui.activity.ShortVideoPlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder

/** Short videos: Home -> list -> player (like, comments), and notices -> the video they are about. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class ShortVideoTest {
    /**
     * JUnit builds a new instance of the class for each test method, so each test gets a fresh
     * ServerRule.
     */
    @get:Rule
    val rule = ServerRule()

    /** Home -> the short-video card -> the list, for user 1001 (one unread notice). */
    private fun shortVideos(): ShortVideoActivity {
        Screens.login(rule)
        // Index 0 is the Home tab. The card's click starts the list from the main activity, so
        // next() is asked about main.
        val (main, home) = Screens.tab(0)
        home.requireView().findViewById<View>(R.id.lv_short_video).performClick()
        Screens.idle()
        return Screens.next(main) as ShortVideoActivity
    }

    /** The last call to the API (images are fetched from the server too). */
    private fun lastCall() = rule.server.requests().last { !it.path.startsWith("files/") }

    /**
     * The video list and the notice list use the same view id, so this helper works on either
     * screen.
     */
    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.mRecyclerView)

    /** Opens the player on a video of the list and its comments dialog. */
    private fun comments(title: String): Pair<ShortVideoPlayActivity, Dialog> {
        val videos = shortVideos()
        // rowWithText finds the row that shows the title; clicking it starts the player from the
        // list activity.
        Screens.rowWithText(list(videos), title).performClick()
        Screens.idle()
        val play = Screens.next(videos) as ShortVideoPlayActivity
        // Tapping the comment area loads the comments and shows the dialog that commentDialog()
        // picks out.
        play.findViewById<View>(R.id.layout_comment_area).performClick()
        Screens.idle()
        return play to commentDialog()
    }

    /** The comments dialog (loading dialogs come and go over it). */
    private fun commentDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.inputEdit) != null }

    @Test
    fun aLikeAndACommentReachTheServerAndShow() {
        val videos = shortVideos()
        val shown = Screens.texts(list(videos))
        // The notice row ("1条新消息", one unread notice for user 1001) shows alongside the videos.
        // Passing shown.toString() as the message prints every text if the check fails.
        assertTrue(shown.toString(), shown.containsAll(listOf("1条新消息", "法律关系三要素", "现金短缺怎么做账", "三分钟搞懂借贷记账法")))
        // Opening the list asks for both the notice count and the videos.
        assertTrue(rule.server.requests().map { it.path }.containsAll(listOf("v1/shortVideo/notify", "v1/shortVideo")))

        Screens.rowWithText(list(videos), "法律关系三要素").performClick()
        Screens.idle()
        val play = Screens.next(videos) as ShortVideoPlayActivity
        assertTrue(Screens.texts(play.findViewById(R.id.video_play)).contains("法律关系三要素"))
        // Liking video 1203 posts like_id=1203&type=0 as a form body, and the counter then reads
        // 9.
        play.findViewById<View>(R.id.layout_like_area).performClick()
        Screens.idle()
        val like = lastCall()
        assertEquals("v1/shortVideo/like", like.path)
        assertEquals("like_id=1203&type=0", like.body)
        assertEquals("9", play.findViewById<TextView>(R.id.tv_likes).text.toString())

        play.findViewById<View>(R.id.layout_comment_area).performClick()
        Screens.idle()
        assertEquals("v1/shortVideo/comment_list", lastCall().path)
        val dialog = commentDialog()
        // The text has spaces at both ends. The post below expects the server to get it trimmed
        // and URL-encoded, and the dialog to show the trimmed text.
        dialog.findViewById<EditText>(R.id.inputEdit).setText(" 主体、内容、客体 ")
        dialog.findViewById<View>(R.id.sendMessageView).performClick()
        Screens.idle()
        val post = lastCall()
        assertEquals("v1/shortVideo/comment", post.path)
        // URLEncoder.encode with UTF-8 gives the same percent-encoding as a form body, so the body
        // can be compared as a whole string.
        assertEquals("short_video_id=1203&content=" + URLEncoder.encode("主体、内容、客体", "UTF-8"), post.body)
        val inDialog = Screens.texts(dialog.window!!.decorView)
        // After the post, the dialog counts one comment and shows it, and the player's reply
        // counter also reads 1.
        assertTrue(inDialog.toString(), inDialog.containsAll(listOf("共1条评论", "主体、内容、客体")))
        assertEquals("1", play.findViewById<TextView>(R.id.tv_replies).text.toString())
    }

    @Test
    fun aBlankCommentIsSentNowhere() {
        // This video already has a comment ("求更多例题"). Seeing it proves the dialog has loaded
        // before the blank send.
        val (_, dialog) = comments("现金短缺怎么做账")
        assertTrue(Screens.texts(dialog.window!!.decorView).contains("求更多例题"))
        // Only non-files requests are counted, so an image load that lands in between cannot
        // change the count.
        val before = rule.server.requests().count { !it.path.startsWith("files/") }
        // Three spaces trim to nothing, so the send must produce no request.
        dialog.findViewById<EditText>(R.id.inputEdit).setText("   ")
        dialog.findViewById<View>(R.id.sendMessageView).performClick()
        Screens.idle()
        assertEquals(before, rule.server.requests().count { !it.path.startsWith("files/") })
    }

    @Test
    fun aNoticeOpensTheVideoItIsAbout() {
        val videos = shortVideos()
        // The notice row opens the notices screen, which asks v1/shortVideo/notify_list.
        Screens.rowWithText(list(videos), "1条新消息").performClick()
        Screens.idle()
        val notices = Screens.next(videos)
        assertEquals("v1/shortVideo/notify_list", lastCall().path)
        val shown = Screens.texts(list(notices))
        assertTrue(shown.toString(), shown.containsAll(listOf("同感，例题很实用", "讲得很清楚！")))

        // A notice opens the video it refers to (1201), not a video from the list.
        Screens.rowWithText(list(notices), "同感，例题很实用").performClick()
        Screens.idle()
        val detail = Screens.next(notices) as ShortVideoDetailActivity
        // The detail screen asks with query parameters, so the query is checked rather than a
        // body.
        assertTrue(rule.server.requests().any { it.path == "v1/shortVideo/show" && it.query == "short_video_id=1201" })
        // The play auth for video 1201 is asked with its video_key.
        assertTrue(rule.server.requests().any { it.path == "v1/getPlayAuth" && it.query == "video_key=svkey1201" })
        assertEquals("三分钟搞懂借贷记账法", detail.findViewById<TextView>(R.id.tv_content).text.toString())

        // A like shows at once and leaves the playing video alone: no new play auth is asked for.
        val likes = detail.findViewById<TextView>(R.id.tv_like).text.toString().toInt()
        // likes was read before the click, so the expected count is that value plus one.
        detail.findViewById<View>(R.id.lv_like).performClick()
        Screens.idle()
        assertEquals("v1/shortVideo/like", lastCall().path)
        assertEquals("${likes + 1}", detail.findViewById<TextView>(R.id.tv_like).text.toString())
        // Exactly one getPlayAuth request over the whole test means the like did not reload the
        // video.
        assertEquals(1, rule.server.requests().count { it.path == "v1/getPlayAuth" })
    }
}
