/*
 * Runs the account tab: a header and bind row drawn from the cached App.userInfoPref, plus entries
 * that open web pages or activities, most of which call showLoginRequired when no user is cached.
 * initViews attaches the fragment to ProfilePresenter and registers it on EventBus, and onDestroy
 * unregisters it. Binding WeChat is a round trip: the click tags WXEntryActivity with this
 * fragment's key, and a CodeParams event carrying that key hands its code to bindWechat.
 * onWechatBound then updates and saves the cached user. Login, logout and cache events redraw the
 * header through showProgress.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.showToast
import com.lantavel.mfstudy.callback.AccountView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.CacheConstants
import com.lantavel.mfstudy.event.CodeParams
import com.lantavel.mfstudy.event.LoginEvent
import com.lantavel.mfstudy.event.LogoutEvent
import com.lantavel.mfstudy.message.CountHolder
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareResultCallback
import com.lantavel.mfstudy.library_third_login.LoginHelper
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.ProfilePresenter
import com.lantavel.mfstudy.ui.activity.BindLearnCardActivity
import com.lantavel.mfstudy.ui.activity.BindMobileActivity
import com.lantavel.mfstudy.ui.activity.DownloadCourseActivity
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.activity.MulStatusRecyclerViewActivity
import com.lantavel.mfstudy.ui.activity.SettingsActivity
import com.lantavel.mfstudy.ui.activity.UserInfoActivity
import com.lantavel.mfstudy.ui.widget.player.PlayerSize
import com.lantavel.mfstudy.ui.widget.player.clickdialog.ShareDialog
import com.lantavel.mfstudy.wxapi.WXEntryActivity
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.fragment_mine.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment(), View.OnClickListener,AccountView.View2,ShareResultCallback {


    /**
     * Evaluates to "MineFragment". It is written to WXEntryActivity before a WeChat login and
     * compared with CodeParams.requestCode, so only auth codes from this fragment's bind flow
     * reach bindWechat.
     */
    private val wxAuthRequestCode: String by lazy { MineFragment::class.java.simpleName }

    /**
     * Created on first use. initViews calls setView before any request, so presenter callbacks
     * come back to this fragment.
     */
    private val mPresenter:ProfilePresenter by lazy { ProfilePresenter() }

    /**
     * The presenter view is set before listeners and event registration, because a click or event
     * can start a presenter call.
     */
    override fun initViews() {
        mPresenter.setView(this)
        bindClickListeners()
        registerEventBus()
    }

    private fun bindClickListeners() {
        btn_my_order.setOnClickListener(this)
        btn_my_ticket.setOnClickListener(this)
        btn_group_buy.setOnClickListener(this)
        btn_my_remainder.setOnClickListener(this)
        btn_user_info.setOnClickListener(this)
        btn_my_card.setOnClickListener(this)
        btn_bind.setOnClickListener(this)
        btn_share_app.setOnClickListener(this)
        btn_settings.setOnClickListener(this)
        itv_download.setOnClickListener(this)
        itv_favourite.setOnClickListener(this)
        itv_wrong.setOnClickListener(this)
        itv_question.setOnClickListener(this)
        iv_after_server.setOnClickListener(this)
    }

    private fun registerEventBus() {
        EventBus.register(this)
    }

    /**
     * Share results from the presenter go straight to showMessage, with the type unchanged.
     */
    override fun showShareMessage(msg: String, type: Int) {
        showMessage(msg,type)
    }
    /**
     * The header is drawn from the cache first. User info is requested only when ApiManager.token
     * is non-empty, so a logged-out page shows the login prompt without a network call.
     */
    override fun loadData() {
        showProgress()
        if(!TextUtils.isEmpty(ApiManager.token)){
            mPresenter.loadUserInfo()
        }
    }



    /**
     * Clicks are ignored once the fragment is detached, since every branch needs a context to
     * build an Intent or a toast.
     */
    override fun onClick(v: View?) {
        if(context == null){
            return
        }
        // The clicked view is matched against the synthetic view references. A view not listed
        // here does nothing.
        when(v){
            // The four web entries build their URL from ContentFormatter for the current
            // App.appMode and do no login check here.
            btn_my_order -> openWebUrl(ContentFormatter.orderUrl(App.appMode))
            btn_my_ticket -> openWebUrl(ContentFormatter.ticketUrl(App.appMode))
            btn_group_buy -> openWebUrl(ContentFormatter.groupBuyUrl(App.appMode))
            btn_my_remainder -> openWebUrl(ContentFormatter.remainderUrl(App.appMode))
            // With no cached user this opens the login screen directly, instead of calling
            // showLoginRequired.
            btn_user_info -> {
                val userPref = App.userInfoPref
                if(userPref != null){
                    startIntent(Intent(context,UserInfoActivity::class.java))
                }else{
                    startIntent(Intent(context,LoginActivity::class.java))
                }
            }
            btn_settings -> startIntent(Intent(context, SettingsActivity::class.java))
            // The row depends on how the user logged in. WeChat users can bind a mobile number and
            // everyone else can bind WeChat. If that is already bound, the click does nothing.
            btn_bind -> {
                val user = App.userInfoPref
                if (user != null) {
                    if (user.isWXLogin) {
                        if (!user.isBindMobile) {
                            val intent = Intent(context, BindMobileActivity::class.java)
                            intent.putExtra("action", PageType.BIND_MOBILE)
                            startIntent(intent)
                        }
                    } else {
                        if (!user.isBindWX) {
                            context?.let {
                                if (AppInfo.isWeChatInstalled(it)) {
                                    // This must be set before the login starts, so the CodeParams
                                    // event that follows carries this fragment's key.
                                    WXEntryActivity.wxAuthRequestCode = wxAuthRequestCode
                                    LoginHelper.getInstance().loginWithWeChat(it)
                                } else {
                                    // The toast tells the user that WeChat is not installed.
                                    it.showToast("您当前没有安装微信")
                                }
                            }
                        }
                    }
                }else{
                    showLoginRequired()
                }
            }
            btn_my_card -> {
                if(App.userInfoPref != null){
                    startIntent(Intent(context, BindLearnCardActivity::class.java))
                }else{
                    showLoginRequired()
                }
            }
            // Sharing starts by asking the presenter for the app version and needs no login.
            btn_share_app -> mPresenter.loadAppVersion()

            itv_favourite -> {
                if(App.userInfoPref != null){
                    val intent = Intent(context, MulStatusRecyclerViewActivity::class.java)
                    intent.putExtra("action", PageType.MY_FAVOURITE)
                    startIntent(intent)
                }else{
                    showLoginRequired()
                }
            }
            itv_wrong -> {
                if(App.userInfoPref != null){
                    val intent = Intent(context, MulStatusRecyclerViewActivity::class.java)
                    intent.putExtra("action", PageType.MY_WRONG)
                    startIntent(intent)
                }else{
                    showLoginRequired()
                }
            }
            itv_question -> {
                if(App.userInfoPref != null){
                    // Hides statusView, which a CountHolder event makes visible, when the user
                    // opens their comments.
                    statusView.visibility = View.GONE
                    val intent = Intent(context, MulStatusRecyclerViewActivity::class.java)
                    intent.putExtra("action", PageType.MY_COMMENT)
                    startIntent(intent)
                }else{
                    showLoginRequired()
                }
            }
            itv_download -> {
                if(App.userInfoPref != null){
                    startIntent(Intent(context,DownloadCourseActivity::class.java))
                }else{
                    showLoginRequired()
                }
            }
            // The contact entry opens a fixed web page in MFDWebViewActivity and does no login
            // check.
            iv_after_server ->{
                val intent = Intent(context, MFDWebViewActivity::class.java)
                intent.putExtra("webURL", "http://service.example/contact?_type=wpa&qidian=true")
                startIntent(intent)
            }
        }
    }


    /**
     * Redraws the header and bind row from App.userInfoPref. It runs from loadData and after
     * login, logout and cache events. Example: a WeChat-login user with isBindMobile false gets
     * the bind_mobile title and the un_bind text on the right.
     */
    override fun showProgress() {
        val user = App.userInfoPref
        if (context != null) {
            if (user != null) {
                tv_username.text = user.nickname
                tv_login_tip.text = getString(R.string.check_personal_page)
                iv_point.visibility = View.VISIBLE
                if (user.isWXLogin) {
                    btn_bind.setTitle(R.string.bind_mobile)
                    btn_bind.setTvRight(if (user.isBindMobile) user.mobile else getString(R.string.un_bind))
                } else {
                    btn_bind.setTitle(R.string.bind_wx)
                    btn_bind.setTvRight(if (user.isBindWX) user.wechat_nickname else getString(R.string.un_bind))
                }
            } else {
                tv_username.text = getString(R.string.login_please)
                tv_login_tip.text = getString(R.string.login_tip_fun)
                iv_point.visibility = View.GONE
                // Only the right-hand text is cleared, so the bind title keeps whatever it last
                // showed.
                btn_bind.setTvRight("")
            }
            // When logged out, user?.avatar is null and ic_un_login is the placeholder.
            ImageLoader.with(context!!).load(user?.avatar).placeholder(R.mipmap.ic_un_login).into(iv_user)
        }
    }

    override fun hideProgress() {
       // Opens a ShareDialog. A chosen channel goes to the presenter's share, with this fragment
       // as the result callback, and a dialog error is shown as a toast.
       ShareDialog(activity, PlayerSize.Small, null, 2,
                object : ShareDialog.ShareCallback {
                    override fun onShareError(msg: String, type: Int) {
                        context?.showToast(msg)

                    }

                    override fun onShare(value: ShareChannel) {
                        mPresenter.share(activity!!,value,this@MineFragment)
                    }
       })
    }

    /**
     * Does nothing without a cached user. Otherwise it sets is_bind_wx to "1" and stores s as the
     * WeChat nickname, or the account nickname when s is null or empty. It then saves the user and
     * shows had_bind.
     */
    override fun onWechatBound(s: String?) {
        val user = App.userInfoPref
        if (user != null) {
            user.is_bind_wx = "1"
            if (!TextUtils.isEmpty(s)) {
                user.wechat_nickname = s
            } else {
                user.wechat_nickname = user.nickname
            }
            App.saveUserInfo(user)
            btn_bind.setTvRight(getString(R.string.had_bind))
        }
    }

    /**
     * Delivered on the main thread because the branches touch views. It accepts any event and
     * filters by type, and unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusHandle(event: Any) {
        when (event) {
            is LoginEvent ->showProgress()
            is LogoutEvent ->{
                statusView.visibility = View.GONE
                showProgress()
            }
            is CacheConstants ->showProgress()
            is CodeParams -> {
                if (event.requestCode == wxAuthRequestCode) {
                    val user = App.userInfoPref
                    // The code is dropped unless a cached user with a non-null userid exists.
                    user?.userid?.let {
                        mPresenter.bindWechat(it, event.code)
                    }
                }
            }
            is CountHolder->{
                statusView.visibility = View.VISIBLE
            }
            else->{}
        }

    }

    override fun onDestroy() {
        // The registration check avoids unregistering a fragment whose initViews never ran. It
        // unregisters before super.onDestroy.
        if (EventBus.isRegistered(this)) {
            EventBus.unregister(this)
        }
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only these two request codes are passed to the Tencent SDK with this fragment. Every
        // result still reaches super.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
        } else if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * Returns a new fragment with an empty arguments bundle.
         */
        fun newInstance(title:String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int  = R.layout.fragment_mine


}
