package com.lantavel.mfstudy.settings

import android.app.Activity
import android.content.pm.PackageInfo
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test steps shared by this package: a session, the Mine tab, taps on views and dialogs. */
object Mine {

    /** Logs in a new WeChat account (no mobile bound) through the app's login request. */
    fun loginWithNewWechat(code: String = "wx_card_user") {
        // blockingFirst waits for the answer on the test thread. A refused login has no data or
        // token, and the !! throws here.
        val data = ApiManager.service.loginWithWechat(code).blockingFirst().data!!
        UserRepository.login(data, data.token!!, null)
    }

    /** Taps the view [id] of [screen] (an activity or a fragment) and starts the activity the tap started. */
    fun open(main: Activity, screen: Any, id: Int): Activity {
        // A fragment is searched from its own view, an activity from its window's decor view.
        val root = if (screen is Fragment) screen.requireView() else (screen as Activity).window.decorView
        root.findViewById<View>(id).performClick()
        Screens.idle()
        // The next started activity is read from [main], so it must be the activity the tap starts
        // from (a fragment's host).
        return Screens.next(main)
    }

    /** The texts of the showing dialog, or an empty list. */
    fun dialogTexts(): List<String> = Screens.dialog()?.let { Screens.texts(it.window!!.decorView) } ?: emptyList()

    /** Taps [text] in the showing dialog. */
    fun tapInDialog(text: String) = Screens.tapText(Screens.dialog()!!.window!!.decorView, text)

    /** Makes the QQ app count as installed, so a share to QQ reaches the QQ SDK. */
    fun installQQ() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
}
