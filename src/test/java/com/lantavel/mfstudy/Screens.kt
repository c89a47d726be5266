package com.lantavel.mfstudy

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.robolectric.RuntimeEnvironment
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** Test helpers: run the main looper, follow started activities, read and draw what a screen shows. */
object Screens {
    /**
     * Runs every task already due on the main looper; delayed ones stay queued.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets real-time timers (Rx timers on other threads) fire, then runs what they posted. */
    fun waitFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // Sleeps in 50 ms steps, so a call can run up to one step past millis; zero or less
            // runs nothing.
            Thread.sleep(50)
            idle()
        }
    }

    /** Runs the main looper until [done] holds (a local database answers on its own thread), at most 5 s. */
    fun until(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) waitFor(50)
        // Checked once more, so a condition met right at the deadline still counts.
        return done()
    }

    /** Starts the activity that [from] started last, as the system would. */
    fun next(from: Activity): Activity {
        // Reading the started intent consumes it, so the same started activity cannot be followed
        // twice.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Sets the session of a seeded user as the login screen does. */
    fun login(rule: ServerRule, userId: String = "1001", isfrom: String = "app") {
        // An id the server did not seed fails here.
        val u = rule.server.users()[userId]!!
        // A missing or JSON null field becomes "".
        fun s(key: String) = u.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
        // An empty openid or mobile counts as not bound ("0"), any other value as bound ("1").
        val bean = LoginBean.DataBean(userId, s("username"), s("nickname"), s("mobile"), s("email"), s("avatar"),
            if (s("openid").isEmpty()) "0" else "1", s("wechat_nickname"), s("sex"), s("expire"),
            if (s("mobile").isEmpty()) "0" else "1", null, isfrom)
        UserRepository.login(bean, rule.server.tokenFor(userId), null)
    }

    /** Starts the main screen and opens its tab [index] (0 Home, 1 Learn, 2 Mine); returns it and the tab's fragment. */
    fun tab(index: Int): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        (main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        idle()
        // Fails unless exactly one fragment is visible after the tap.
        return main to main.supportFragmentManager.fragments.single { it.isVisible }
    }

    /** The first visible view under [root] whose text is [text]. */
    fun viewWithText(root: View, text: String): View? {
        // An invisible or gone view hides its whole subtree; the text must match exactly.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The child of [list] (a list's row) that shows [text]. */
    fun rowWithText(list: ViewGroup, text: String): ViewGroup =
        (0 until list.childCount).map { list.getChildAt(it) }.first { viewWithText(it, text) != null } as ViewGroup

    /** Taps the first visible view under [root] showing [text], then runs the main looper. */
    fun tapText(root: View, text: String) {
        (viewWithText(root, text) ?: error("no \"$text\" in ${texts(root)}")).performClick()
        idle()
    }

    /** The showing dialog with [text] (a loading dialog may have opened and closed after it). */
    fun dialogWith(text: String): Dialog =
        ShadowDialog.getShownDialogs().last { it.isShowing && texts(it.window!!.decorView).contains(text) }

    /**
     * Only the latest dialog is checked; an older one still showing is not returned.
     */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The texts of the visible text views under [view], in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        // Blank texts are left out.
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        val children = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        return own + children
    }

    /** Draws the activity's window, with [dialog] centred over it, into target/<name>.png. */
    fun png(name: String, activity: Activity, dialog: Dialog? = null): File {
        val root = activity.window.decorView
        // At least 1 × 1, because a bitmap cannot have zero size and a window that was never laid
        // out measures 0.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.window?.decorView?.let {
            canvas.save()
            // Centres the dialog by half the size difference: a 1080 × 1920 window and an 800 ×
            // 400 dialog shift it by (140, 760).
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        val file = File("target/$name.png")
        // Overwrites any earlier file of the same name; PNG ignores the quality value.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Makes the WeChat app count as installed, so the OpenSDK hands the app's requests to it; like
     * WeChat, it names its pay entry in its metadata.
     */
    fun installWeChat() {
        val meta = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity") }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = meta }
        })
    }

    /** WeChat answers a request: it starts the app's [entry] activity (package wxapi) with [resp]. */
    fun weChatAnswers(entry: Class<out Activity>, resp: BaseResp) {
        val content = "weixin://sendresp"
        val sdk = Build.SDK_INT
        val intent = Intent(RuntimeEnvironment.getApplication(), entry)
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdk)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            // the SDK's own checksum of the message, as WeChat computes it
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"))
        // setup runs onCreate, which hands the intent to the SDK and finishes; idle then delivers
        // what was posted.
        Robolectric.buildActivity(entry, intent).setup()
        idle()
    }
}
