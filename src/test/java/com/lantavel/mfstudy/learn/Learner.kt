package com.lantavel.mfstudy.learn

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.Screens
import com.lantavel.mfstudy.ServerRule
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.ui.activity.MainActivity
import org.robolectric.Robolectric

/** Test steps shared by the Learn tab tests: a logged-in session and the Learn tab of the main screen. */
object Learner {
    /** Sets the session of a seeded user as the login screen does. */
    fun login(rule: ServerRule, userId: String = "1001") {
        val u = rule.server.users()[userId]!!
        fun s(key: String) = u.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
        val bean = LoginBean.DataBean(userId, s("username"), s("nickname"), s("mobile"), s("email"), s("avatar"),
            "0", "", s("sex"), s("expire"), "1", null, "app")
        UserRepository.login(bean, rule.server.tokenFor(userId), null)
    }

    /** Starts the main screen and opens its Learn tab; returns the main activity and the tab's fragment. */
    fun learnTab(): Pair<MainActivity, Fragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Screens.idle()
        (main.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        Screens.idle()
        return main to main.supportFragmentManager.fragments.single { it.isVisible }
    }

    /** The child of [list] (a list's row) that shows [text]. */
    fun rowWithText(list: ViewGroup, text: String): ViewGroup =
        (0 until list.childCount).map { list.getChildAt(it) }.first { viewWithText(it, text) != null } as ViewGroup

    /** The first visible view under [root] whose text is [text]. */
    fun viewWithText(root: View, text: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root is android.widget.TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }
}
