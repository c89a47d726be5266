/*
 * Lets the user change their password and bind a mobile number or a WeChat account. Which binding
 * item appears depends on how the user logged in: WeChat-login users get the mobile item, and
 * everyone else gets the WeChat item. The WeChat flow runs in three steps. A click tags
 * WXEntryActivity with this screen's request code and starts WeChat login. A matching CodeParams
 * event then passes the auth code and the user id to BindWechatPresenter. Finally, onUploadSuccess
 * marks the account as bound, saves it and posts CacheConstants on the EventBus.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.UploadView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.CacheConstants
import com.lantavel.mfstudy.event.CodeParams
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.library_third_login.LoginHelper
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.presenter.BindWechatPresenter
import com.lantavel.mfstudy.ui.widget.IconItemView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.wxapi.WXEntryActivity

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountSecurityActivity : BaseActivity(), View.OnClickListener, UploadView.ResultView {
    override fun getLayoutId(): Int = R.layout.activity_account_security

    /**
     * initViews calls setView before any click can trigger bindWechat, so the presenter has its
     * view in place before it is used.
     */
    private val mPresenter: BindWechatPresenter by lazy { BindWechatPresenter() }
    /**
     * The class simple name, "AccountSecurityActivity", serves as the request code. Matching it in
     * eventBusHandle ignores auth codes requested by other screens.
     */
    private val wxAuthRequestCode: String by lazy { AccountSecurityActivity::class.java.simpleName }

    override fun initViews() {
        mPresenter.setView(this)
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })

        itemUpdatePwd.setOnClickListener(this)
        val userInfoPref = App.userInfoPref
        // Only one of the two binding items is made visible and given a listener here. The other
        // keeps the layout's visibility and has no click handling.
        if (null != userInfoPref && userInfoPref.isWXLogin) {
            findViewById<IconItemView>(R.id.item_bind_mobile).visibility = View.VISIBLE
            findViewById<IconItemView>(R.id.item_bind_mobile).setOnClickListener(this)
        } else {
            findViewById<IconItemView>(R.id.item_bind_wx).visibility = View.VISIBLE
            findViewById<IconItemView>(R.id.item_bind_wx).setOnClickListener(this)
        }
    }

    override fun bindViews() {
    }

    override fun loadData() {
        val userInfoPref = App.userInfoPref
        if (userInfoPref != null) {
            // Both items get their right text whatever their visibility: the mobile number or
            // WeChat nickname when bound, otherwise the un_bind string.
            findViewById<IconItemView>(R.id.item_bind_mobile).setTvRight(if (userInfoPref.isBindMobile) userInfoPref.mobile else getString(R.string.un_bind))
            findViewById<IconItemView>(R.id.item_bind_wx).setTvRight(if (userInfoPref.isBindWX) userInfoPref.wechat_nickname else getString(R.string.un_bind))
        }
    }

    override fun onClick(v: View?) {
        // The identity comparison works because findViewById returns the same view instance each
        // time for a given id.
        if (v === itemUpdatePwd) {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("action", PageType.UPDATE_PWD)
            startActivity(intent)
        } else if (v === findViewById<View>(R.id.item_bind_mobile)) {
            val info = App.userInfoPref
            // An already-bound mobile makes the click do nothing.
            if (info != null && !info.isBindMobile) {
                val bindIntent = Intent(this, BindMobileActivity::class.java)
                bindIntent.putExtra("action", PageType.BIND_MOBILE)
                startIntent(bindIntent)
            }
        } else if (v === findViewById<View>(R.id.item_bind_wx)) {
            val info = App.userInfoPref
            if (info != null && !info.isBindWX) {
                // Without WeChat installed, a toast is shown and the auth flow never starts.
                if (!AppInfo.isWeChatInstalled(this@AccountSecurityActivity)) {
                    showToast("\u60a8\u5f53\u524d\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1")
                    return
                }
                // This must be set before login starts so the returned code can be matched to this
                // screen.
                WXEntryActivity.wxAuthRequestCode = wxAuthRequestCode
                LoginHelper.getInstance().loginWithWeChat(this@AccountSecurityActivity)
            }
        }
    }

    override fun onUploadSuccess(nickName: String?) {
        val info = App.userInfoPref
        if (null != info) {
            // "1" marks WeChat as bound. An empty or null nickname falls back to the user's own
            // nickname.
            info.is_bind_wx = "1"
            if (!TextUtils.isEmpty(nickName)) {
                info.wechat_nickname = nickName
            } else {
                info.wechat_nickname = info.nickname
            }
            // The info is saved before the view and the EventBus post, so listeners of
            // CacheConstants see the updated user info.
            App.saveUserInfo(info)
            findViewById<IconItemView>(R.id.item_bind_wx).setTvRight(getString(R.string.had_bind))
            EventBus.post(CacheConstants)
        }
    }

    /**
     * Every access calls findViewById again rather than caching the view.
     */
    private val itemUpdatePwd: IconItemView
        get() = findViewById(R.id.item_update_pwd)

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        // Calling super first keeps the base activity's event handling for every event.
        super.eventBusHandle(event)
        if (event is CodeParams) {
            if (event.requestCode == wxAuthRequestCode) {
                val info = App.userInfoPref
                val userid = info?.userid
                // Without a stored user id, the auth code is dropped and no binding request is
                // made.
                if (userid != null) {
                    mPresenter.bindWechat(userid, event.code)
                }
            }
        }
    }
}
