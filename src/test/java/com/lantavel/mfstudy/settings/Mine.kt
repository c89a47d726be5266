package com.lantavel.mfstudy.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.activity.MainActivity
import org.robolectric.Robolectric

/** Test steps shared by this package: a session, the Mine tab, taps on views and dialogs. */
object Mine {
    /** Sets the session of a seeded user as the login screen does. */
    fun login(rule: ServerRule, userId: String = "1001") {
        val u = rule.server.users()[userId]!!
        fun s(key: String) = u.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
        val bean = LoginBean.DataBean(userId, s("username"), s("nickname"), s("mobile"), s("email"), s("avatar"),
            "0", "", s("sex"), s("expire"), "1", null, "app")
        UserRepository.login(bean, rule.server.tokenFor(userId), null)
    }

    /** Logs in a new WeChat account (no mobile bound) through the app's login request. */
    fun loginWithNewWechat(code: String = "wx_card_user") {
        val data = ApiManager.service.loginWithWechat(code).blockingFirst().data!!
        UserRepository.login(data, data.token!!, null)
    }

    /** Starts the main screen and opens its Mine tab; returns the main activity and the tab's fragment. */
    fun mineTab(): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        (main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        Screens.idle()
        return main to main.supportFragmentManager.fragments.single { it.isVisible }
    }

    /** Taps the view [id] of [screen] (an activity or a fragment) and starts the activity the tap started. */
    fun open(main: Activity, screen: Any, id: Int): Activity {
        val root = if (screen is Fragment) screen.requireView() else (screen as Activity).window.decorView
        root.findViewById<View>(id).performClick()
        Screens.idle()
        return Screens.next(main)
    }

    /** Taps the first visible view under [root] showing [text]. */
    fun tapText(root: View, text: String) {
        find(root, text)?.performClick() ?: error("no \"$text\" in ${Screens.texts(root)}")
        Screens.idle()
    }

    /** The texts of the showing dialog, or an empty list. */
    fun dialogTexts(): List<String> = Screens.dialog()?.let { Screens.texts(it.window!!.decorView) } ?: emptyList()

    /** Taps [text] in the showing dialog. */
    fun tapInDialog(text: String) = tapText(Screens.dialog()!!.window!!.decorView, text)

    private fun find(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
