/*
 * Shows the about screen: the app version and a list of items that open other screens. The title
 * bar's left button closes the screen. The suggestion item opens SuggestActivity only for a
 * logged-in user and otherwise shows a login tip. The four article items all open
 * ArticleInfoActivity and differ only in the PageType placed under the "action" extra.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.IconItemView
import com.lantavel.mfstudy.ui.widget.TitleBarView

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about

    /**
     * initViews only wires listeners; this class has no per-view state to set up.
     */
    override fun initViews() {
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            // The right title button is left with no action on this screen.
            override fun onRightClick() {
            }
        })

        findViewById<IconItemView>(R.id.item_suggest).setOnClickListener {
            // The login check happens at click time, so a login completed after the screen opened
            // is taken into account.
            if (null != App.userInfoPref) {
                val intent = Intent(this, SuggestActivity::class.java)
                startIntent(intent)
            } else {
                showLoginTip()
            }
        }

        findViewById<IconItemView>(R.id.item_main_wb).setOnClickListener {
            val intent = Intent(this, ArticleInfoActivity::class.java)
            // The same "action" key is used by every article item, so adding an item needs only a
            // new PageType value.
            intent.putExtra("action", PageType.MAIN_WB)
            startIntent(intent)
        }

        findViewById<IconItemView>(R.id.item_main_wx).setOnClickListener {
            val intent = Intent(this, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.MAIN_WECHAT)
            startIntent(intent)
        }

        findViewById<IconItemView>(R.id.item_user).setOnClickListener {
            val intent = Intent(this, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.REGULATION_OF_USER)
            startIntent(intent)
        }

        findViewById<IconItemView>(R.id.item_security).setOnClickListener {
            val intent = Intent(this, ArticleInfoActivity::class.java)
            intent.putExtra("action", PageType.REGULATION_OF_SECURITY)
            startIntent(intent)
        }
    }

    override fun bindViews() {
    }

    override fun loadData() {
        val versionName = AppInfo.getVersionName(this)
        // The version is shown with a "V" prefix, e.g. version name 1.2 is displayed as "V1.2".
        findViewById<CustomTextView>(R.id.tv_version).text = "V$versionName"
    }
}
