package com.lantavel.mfstudy.settings

import android.app.Activity
import android.content.Intent
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.library_webview.BridgeWebView
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test steps for the web screens: open one, reach its page view, act as its page script. */
object Web {
    /** Opens the web screen as BaseActivity.openWebPage does. */
    fun open(url: String): MFDWebViewActivity {
        // Uses the same "webURL" extra as the app; setup runs the screen through resume before the
        // idle.
        val intent = Intent(RuntimeEnvironment.getApplication(), MFDWebViewActivity::class.java).putExtra("webURL", url)
        val activity = Robolectric.buildActivity(MFDWebViewActivity::class.java, intent).setup().get()
        Screens.idle()
        return activity
    }

    fun bridge(activity: Activity): BridgeWebView = activity.findViewById(R.id.webview)

    /** The platform web view X5 draws the page with (no X5 core here). */
    fun page(activity: Activity): android.webkit.WebView = bridge(activity).view as android.webkit.WebView

    fun loadedUrl(activity: Activity): String? = shadowOf(page(activity)).lastLoadedUrl

    /** The page calls window.NativeBridge.callHandler(name, data, callbackId). */
    fun call(activity: Activity, data: String, callbackId: String = "cb1", name: String = "nativeMethod") {
        // Enters through the bridge object the page's window.NativeBridge calls.
        bridge(activity).pageBridge.callHandler(name, data, callbackId)
        Screens.idle()
    }

    /** The script native code last ran in the page (an answer to a callback, or a call of a page function). */
    fun lastScript(activity: Activity): String? = shadowOf(page(activity)).lastEvaluatedJavascript

    /** The page function the last script called and the string it passed: (callbackId or handler name, data). */
    fun lastCall(activity: Activity): Pair<String, String> {
        // A double-quoted literal with backslash escapes, such as "a\"b".
        val literal = "(\"(?:[^\"\\\\]|\\\\.)*\")"
        // The answer script indexes window by a quoted name, then calls f with a quoted string.
        // The non-greedy gap takes the first f( after that name.
        val match = Regex("window\\[$literal].*?f\\($literal\\)").find(lastScript(activity) ?: "") ?: error("no call in ${lastScript(activity)}")
        // Wrapping the literal in [] lets JSONArray undo its escapes: "a\"b" decodes to a"b.
        fun decode(s: String) = JSONArray("[$s]").getString(0)
        return decode(match.groupValues[1]) to decode(match.groupValues[2])
    }
}
