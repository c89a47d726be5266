/*
 * Opens the article screen, either through Mine's settings and about pages or directly with a
 * PageType extra, and checks what reaches its web view. Each page asks v1/articleInfo. A test can
 * set the next answer with failNext, and the HTML is read back from the shadow web view's last
 * loadDataWithBaseURL call.
 */
package com.lantavel.mfstudy.settings

import android.content.Intent
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.ui.activity.ArticleInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** An article or agreement (v1/articleInfo) shown in the web view. */
@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    @get:Rule
    val rule = ServerRule()

    /**
     * The PageType goes in the action extra. setup() runs the lifecycle, and idle() lets the
     * article request answer.
     */
    private fun article(action: PageType): ArticleInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArticleInfoActivity::class.java).putExtra("action", action)
        val activity = Robolectric.buildActivity(ArticleInfoActivity::class.java, intent).setup().get()
        Screens.idle()
        return activity
    }

    @Test
    fun aboutOpensTheUserAgreement() {
        val (main, mine) = Screens.tab(2)
        val settings = Mine.open(main, mine, R.id.btn_settings)
        val about = Mine.open(settings, settings, R.id.item_about)
        val page = Mine.open(about, about, R.id.item_user)

        // The user agreement is asked with type=400.
        assertEquals("type=400", rule.server.requests().last().query)
        assertEquals("用户服务协议", page.findViewById<TextView>(R.id.tbv_tv_title).text.toString())
        val shown = shadowOf(Web.page(page)).lastLoadDataWithBaseURL
        assertTrue(shown.data.contains("<h2>用户服务协议</h2>"))
        assertEquals("text/html", shown.mimeType)
    }

    @Test
    fun aFullHtmlArticleKeepsItsBodyAndFitsTheScreen() {
        // failNext also sets successful answers; this one is a full HTML document with its own
        // head and style.
        rule.server.failNext("v1/articleInfo", 200, """{"code":200,"msg":"","data":{"id":"9","title":"隐私政策",
            "content":"<html><head><style>p{width:900px}</style></head><body class=\"a\"><p>条款</p></body></html>"}}""")
        val page = article(PageType.REGULATION_OF_SECURITY)

        val html = shadowOf(Web.page(page)).lastLoadDataWithBaseURL.data
        // The body is kept as sent, a viewport meta tag is added, and the 900px width style is
        // dropped.
        assertTrue(html, html.contains("<body class=\"a\"><p>条款</p></body>"))
        assertTrue(html.contains("name=\"viewport\" content=\"width=device-width"))
        assertFalse(html.contains("900px"))
    }

    @Test
    fun aServerRefusalIsShownAndNothingLoaded() {
        // A code of 400 inside an HTTP 200 answer is a refusal, and its msg becomes the toast.
        rule.server.failNext("v1/articleInfo", 200, """{"code":400,"msg":"文章不存在","data":null}""")
        val page = article(PageType.MAIN_WB)

        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast())
        // A null value means loadDataWithBaseURL was never called.
        assertEquals(null, shadowOf(Web.page(page)).lastLoadDataWithBaseURL)
    }
}
