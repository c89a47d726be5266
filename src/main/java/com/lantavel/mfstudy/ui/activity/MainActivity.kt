/*
 * Hosts a three-tab bottom navigation whose fragments are each created on first selection and
 * afterwards only shown or hidden. It also checks for app updates and asks the user to enable
 * notifications. onCreate restores the saved tab index, initViews builds the tabs and switches to
 * that index, and loadData starts the version check, whose answer arrives in showVersion. canExit
 * blocks the double-back exit while an update dialog waits for a button. returnedFromSettings and
 * onStart close the push dialog once notifications were switched on in system settings. EventBus
 * events can replace the update dialog text and recheck, or jump to tab 1.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentTransaction
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.VersionView
import com.lantavel.mfstudy.message.EmptyMessage
import com.lantavel.mfstudy.message.TitleContent
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.model.bean.TabEntity
import com.lantavel.mfstudy.presenter.AppVersionPresenter
import com.lantavel.mfstudy.ui.fragment.FengChaoFragment
import com.lantavel.mfstudy.ui.fragment.LearnFragment
import com.lantavel.mfstudy.ui.fragment.MineFragment
import com.lantavel.mfstudy.ui.widget.DialogFactory
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class MainActivity : BaseActivity(), VersionView.View2 {
    private var homeFragment: FengChaoFragment? = null
    private var learnFragment: LearnFragment? = null
    private var mineFragment: MineFragment? = null
    /**
     * Index into tabTitles and both icon arrays; switchTab handles only 0, 1 and 2.
     */
    private var currentTab: Int = 0
    /**
     * Milliseconds of the last back press that showed the toast; starting at 0 makes the first
     * press always fall outside the 2000 ms window.
     */
    private var lastBackPressTime = 0L
    /**
     * Readable from outside but written only here; it stays false while an update dialog is open.
     */
    var canExit = true
        private set
    /**
     * Set when the push dialog sent the user to a settings screen, so onStart knows to recheck
     * notifications on return.
     */
    private var returnedFromSettings = false
    private val presenter: AppVersionPresenter by lazy { AppVersionPresenter() }

    private var tabTitles = arrayOf<String>()

    /**
     * Order must match R.array.tab; initTabs indexes these arrays by title position, so that
     * string array may hold at most three entries.
     */
    private val unselectedIcons = intArrayOf(R.mipmap.ic_home_nol, R.mipmap.ic_learn_nol, R.mipmap.ic_mine_nol)
    private val selectedIcons = intArrayOf(R.mipmap.ic_home_sel, R.mipmap.ic_learn_sel, R.mipmap.ic_mine_sel)

    private val tabEntities = ArrayList<CustomTabEntity>()

    private var exitDialog: AlertDialog? = null

    /**
     * Defaults that a TitleContent event can replace; updateContent is also replaced by a
     * non-empty depict.
     */
    private var updateTitle = "提示"
    private var updateContent = "检查到有新版的App更新！"

    override fun getLayoutId() = R.layout.activity_main

    override fun bindViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Read before super.onCreate, so any setup the base class runs there already sees the
            // saved index.
            currentTab = savedInstanceState.getInt("currTabIndex")
        }
        super.onCreate(savedInstanceState)
    }

    private fun initTabs() {
        tabTitles = resources.getStringArray(R.array.tab)
        for (i in 0 until tabTitles.size) {
            tabEntities.add(TabEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]))
        }
        tab_layout.setTabData(tabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                switchTab(position)
            }
        })

    }

    private fun switchTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding all three first leaves only the chosen fragment visible.
        hideFragments(transaction)
        when (index) {
            0 -> {
                // let returns show's transaction when the fragment exists and null only when it
                // doesn't, so each fragment is created and added once. For example, the first
                // selection of tab 2 adds a MineFragment tagged "mine", and later selections just
                // show it.
                if (homeFragment?.let { transaction.show(it) } == null) {
                    homeFragment = FengChaoFragment.getInstance(tabTitles[index])
                    transaction.add(R.id.fl_container, homeFragment!!, "home")
                }
            }
            1 -> {
                if (learnFragment?.let { transaction.show(it) } == null) {
                    learnFragment = LearnFragment.newInstance(tabTitles[index])
                    transaction.add(R.id.fl_container, learnFragment!!, "learn")
                }
            }
            2 -> {
                if (mineFragment?.let { transaction.show(it) } == null) {
                    mineFragment = MineFragment.newInstance(tabTitles[index])
                    transaction.add(R.id.fl_container, mineFragment!!, "mine")
                }
            }
        }
        currentTab = index
        // Keeps the tab bar in step when the switch comes from code, such as an EventBus event,
        // rather than a tap.
        tab_layout.currentTab = currentTab
        // Allows committing after state was saved, for example when an event arrives in the
        // background; that change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        homeFragment?.let { transaction.hide(it) }
        learnFragment?.let { transaction.hide(it) }
        mineFragment?.let { transaction.hide(it) }
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // Stores only the tab index, under the key onCreate reads back.
        if (tab_layout != null) outState.putInt("currTabIndex", currentTab)
    }

    override fun initViews() {
        // The view must be attached before loadData calls checkAppVersion, so showVersion has a
        // target.
        presenter.view = this
        initTabs()
        tab_layout.currentTab = currentTab
        switchTab(currentTab)
    }

    override fun loadData() {
        requestStoragePermission()
        presenter.checkAppVersion()
        checkNotifications()
    }

    /**
     * update_level picks the dialog: "1" has one button to update, "2" has "later" and "update"
     * buttons, and "3" or any other value shows nothing.
     */
    override fun showVersion(appInfo: AppVersionBean.DataBean) {
        val depict = appInfo.depict
        val versionCode = appInfo.update_level
        // An update without a download URL is rejected
        if (appInfo.download_url == null) return
        if (!TextUtils.isEmpty(depict)) {
            updateContent = depict!!
        }
        when {
            versionCode == "1" -> {
                // Back presses do nothing until the user taps a dialog button, because
                // onBackPressed checks canExit first.
                canExit = false
                showDialog(updateTitle, updateContent,
                        "立即更新", DialogInterface.OnClickListener { dialog, _ ->
                    canExit = true
                    startUpdate(appInfo)
                    dialog.dismiss()
                })
            }
            versionCode == "2" -> {
                canExit = false
                showDialog(updateTitle, updateContent, "稍后再说", "立即更新",
                        DialogInterface.OnClickListener { dialog, _ ->
                            canExit = true
                            dialog.dismiss()
                        }, DialogInterface.OnClickListener { dialog, _ ->
                    canExit = true
                    startUpdate(appInfo)
                    dialog.dismiss()
                })
            }
            versionCode == "3" -> {
            }
        }
    }

    private fun startUpdate(updateinfo: AppVersionBean.DataBean) {
        val mIntent = Intent(this, UpdateAppActivity::class.java)
        // The cast requires DataBean to implement Serializable; otherwise it throws
        // ClassCastException.
        mIntent.putExtra("data_bean", updateinfo as Serializable)
        startIntent(mIntent)
    }

    override fun onBackPressed() {
        if (canExit){
            // Presses at 10000 ms and 11500 ms differ by 1500, which is at most 2000, so the app
            // moves to the home screen instead of finishing. A 2500 ms gap shows the toast again
            // and resets the timestamp.
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP//FLAG_ACTIVITY_CLEAR_TOP
                intent.addCategory(Intent.CATEGORY_HOME)
                startIntent(intent)
            } else {
                lastBackPressTime = System.currentTimeMillis()
                showToast("再按一次退出程序")
            }
        }
    }

    private fun checkNotifications() {
        // With system notifications off, the push registration flag is cleared before the
        // preference decides whether to show the dialog.
        if (!notificationsEnabled()) {
            App.setPushRegistered(false)
            App.initContextModule()
        }
        if (!App.canPushMsgPref) {
            exitDialog = DialogFactory.showPushDialog(this, false, DialogInterface.OnClickListener { dialog, _ ->
                returnedFromSettings = false
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, _ ->
                if (notificationsEnabled()) {
                    returnedFromSettings = false
                    App.setPushRegistered(true)
                    App.initPrivateService()
                    dialog.dismiss()
                } else {
                    try {
                        val localIntent = Intent()
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Android O and later use the official action and package extra, API 21–25
                        // use the string action with app_package and app_uid extras, and API 19
                        // opens the app details page. Below 19 nothing is launched, but the flag
                        // is still set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                            localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            startIntent(localIntent)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            localIntent.putExtra("app_package", packageName)
                            localIntent.putExtra("app_uid", applicationInfo.uid)
                            startIntent(localIntent)
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            // 4.4
                            localIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT)
                            localIntent.data = Uri.parse("package:$packageName")
                            startIntent(localIntent)
                        }
                        returnedFromSettings = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.putExtra("package", packageName)
                        startIntent(intent)
                        returnedFromSettings = true
                    }

                }
            }
            )
        }
    }

    private fun notificationsEnabled(): Boolean {
        val manager = NotificationManagerCompat.from(applicationContext)
        return manager.areNotificationsEnabled()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs when the user comes back from the settings screen, so this is where an
        // enabled notification setting is noticed and the dialog closed.
        if (exitDialog != null && exitDialog!!.isShowing) {
            if (returnedFromSettings && notificationsEnabled()) {
                returnedFromSettings = false
                App.setPushRegistered(true)
                App.initPrivateService()
                exitDialog?.dismiss()
            }
        }
    }

    /**
     * EventBus接收通知事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is TitleContent){
            // Replaces the update dialog text, then checks again, so the next dialog shows this
            // title and content unless the server's depict overrides the content.
            updateTitle = event.title
            updateContent = event.content
            presenter.checkAppVersion()
        }else if (event is EmptyMessage){
            // EmptyMessage (posted when a class begins) always jumps to the learn tab at index 1.
            switchTab(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // These request codes are handled by the mine tab
        if (requestCode == 10103 || requestCode == 10104) {
            // Forwarded only when the mine tab has been created; otherwise these results go only
            // to the base class.
            mineFragment?.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
