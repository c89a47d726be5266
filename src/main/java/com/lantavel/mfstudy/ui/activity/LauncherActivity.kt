/*
 * Splash screen that either waits three seconds and then forwards to the guide or the main page,
 * or first shows a privacy dialog. loadData picks the path from ApiManager.token. In the dialog,
 * the fourth handler leads into the same timed forward as a stored token, and the third finishes
 * this activity. The pending timer is kept in timerDisposable and disposed in onDestroy.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.ui.widget.DialogFactory
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LauncherActivity : BaseActivity() {
    private var timerDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        // When the intent was brought to front onto an existing task, this instance finishes at
        // once; the layout is still returned so base setup goes on.
        if ((intent.flags and android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
        }
        return R.layout.activity_launcher
    }

    override fun initViews() {

    }

    override fun bindViews() {
    }

    override fun loadData() {
        // A non-empty token skips the privacy dialog.
        if (ApiManager.token != "") {
            goToNext()
        } else {
            showPrivacyDialog()
        }
    }

    private fun goToNext() {
        // The timer emits once after 3000 ms on a new thread and is observed on the main thread,
        // because the callback starts activities.
        timerDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
            override fun accept(aLong: Long?) {
                // The "guide" preference defaults to false; true opens MainActivity, otherwise
                // GuideActivity opens, and either way the launcher finishes.
                val guide:Boolean by PreferenceDelegate("guide", false)
                //go to guide or main page
                if (guide) {
                    val intent = Intent(this@LauncherActivity, MainActivity::class.java)
                    startIntent(intent)
                    finish()
                } else {
                    val intent = Intent(this@LauncherActivity, GuideActivity::class.java)
                    startIntent(intent)
                    finish()
                }
            }
        })
    }

    private fun showPrivacyDialog() {
        // Handlers in order: open the user regulation, open the security regulation, dismiss and
        // finish, dismiss and start the timed forward.
        DialogFactory.showUserSecurityDialog(this, false, DialogInterface.OnClickListener { _, _ ->
            val intent = Intent(this@LauncherActivity, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.REGULATION_OF_USER)
            startIntent(intent)
        }, DialogInterface.OnClickListener { _, _ ->
            val intent = Intent(this@LauncherActivity, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.REGULATION_OF_SECURITY)
            startIntent(intent)

        }, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            finish()
        }, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            goToNext()
        })
    }

    override fun onDestroy() {
        // Disposing an active timer stops its callback from starting an activity after this one is
        // destroyed.
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            timerDisposable!!.dispose()
        }
        super.onDestroy()
    }
}
