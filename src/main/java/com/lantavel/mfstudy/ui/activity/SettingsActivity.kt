/*
 * Settings screen that ties list rows and switches to preference values held on App, and reacts to
 * version-check results that arrive through showUpdate. initViews attaches the presenter and binds
 * listeners and switch states, then loadData fills the cache-size and version texts. showUpdate
 * stores latestVersion and upToDate, which a later tap on the check-update row reads to choose a
 * dialog or a toast. canGoBack is shared between showResult, its dialog buttons and onKeyDown, so
 * Back is blocked while an update prompt is open. The push switch consults the system notification
 * permission before it turns push on.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.Switch

import androidx.core.app.NotificationManagerCompat

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.UpdateView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.presenter.SettingsPresenter
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.IconItemView
import com.lantavel.mfstudy.ui.widget.TitleBarView

/**
 * Serves as the click listener for every settings row and as the UpdateView.View2 target that the
 * presenter reports version results to.
 */
class SettingsActivity : BaseActivity(), View.OnClickListener, UpdateView.View2 {

    /**
     * Created on first access through presenterInternal, so setView in initViews is what first
     * builds it.
     */
    private val presenterLazy by lazy { SettingsPresenter() }
    /**
     * Non-null only after showUpdate received a bean, meaning a newer version exists; its
     * update_level picks the dialog in showResult.
     */
    private var latestVersion: AppVersionBean.DataBean? = null
    /**
     * Tri-state: null means no result yet, and a tap on check-update then does nothing; true comes
     * only from showUpdate(null).
     */
    private var upToDate: Boolean? = null
    /**
     * Cleared when an update dialog opens and set again by its buttons; onKeyDown reads it.
     */
    private var canGoBack: Boolean = true

    override fun bindViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun initViews() {
        // Must run before any presenter call such as logout or isViewAttached, so the presenter
        // has a view to report to.
        presenterInternal.setView(this)
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onRightClick() {

            }

            override fun onLeftClick() {
                finish()
            }
        })
        findViewById<IconItemView>(R.id.item_common_problem).setOnClickListener(this)
        findViewById<IconItemView>(R.id.item_clear_cache).setOnClickListener(this)
        findViewById<IconItemView>(R.id.item_check_update).setOnClickListener(this)
        findViewById<IconItemView>(R.id.item_about).setOnClickListener(this)
        findViewById<IconItemView>(R.id.item_account_security).setOnClickListener(this)
        findViewById<Switch>(R.id.switch_download).setOnCheckedChangeListener { _, isChecked -> App.canDownloadPref = isChecked }
        // Seeding after the listener is attached fires it only when the stored value differs from
        // the layout's initial state, and it then writes the same value back.
        findViewById<Switch>(R.id.switch_download).isChecked = App.canDownloadPref
        findViewById<Switch>(R.id.switch_4g).setOnCheckedChangeListener { _, isChecked -> App.can4GPlayVideoPref = isChecked }
        findViewById<Switch>(R.id.switch_4g).isChecked = App.can4GPlayVideoPref
        // Turning push on needs notification permission; turning it off always succeeds.
        findViewById<Switch>(R.id.switch_push_message).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (isNotificationEnabled()) {
                    App.canPushMsgPref = isChecked
                    enablePushInternal()
                } else {
                    // Unchecking from inside the listener does not fire it again, so push is
                    // stored off and turned off here before the permission dialog appears.
                    buttonView.isChecked = false
                    App.canPushMsgPref = false
                    disablePushInternal()
                    showPushPermissionDialog()
                }
            } else {
                // isChecked is false here, so the stored preference becomes false.
                App.canPushMsgPref = isChecked
                disablePushInternal()
            }
        }
        // Seeding runs the push listener too, so a stored true with notifications now off is
        // stored false and push turned off by the branch above.
        findViewById<Switch>(R.id.switch_push_message).isChecked = App.canPushMsgPref
    }

    override fun loadData() {
        // Shows the current cache size at load; the clear-cache dialog refreshes it after
        // clearing.
        findViewById<IconItemView>(R.id.item_clear_cache).setTvRight(CacheUtils.getTotalCacheSize(this))
        val versionName = AppInfo.getVersionName(this)
        findViewById<IconItemView>(R.id.item_about).setTvRight("V$versionName")
        presenterInternal.isViewAttached()
    }

    /**
     * Branches compare the clicked view by reference against each looked-up row, so a view not
     * listed falls through with no action.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<IconItemView>(R.id.item_clear_cache) -> showDialog(getString(R.string.warn_tip), "确定要清除缓存吗？", "否", "是",
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        CacheUtils.clearCache(this)
                        showMessage("清除完毕", CommonCodes.SUCCESS)
                        findViewById<IconItemView>(R.id.item_clear_cache).setTvRight(CacheUtils.getTotalCacheSize(this))
                    })
            findViewById<IconItemView>(R.id.item_about) -> startIntent(Intent(this, AboutActivity::class.java))
            findViewById<IconItemView>(R.id.item_account_security) -> {
                // A null stored user counts as logged out and shows the login tip instead.
                if (App.userInfoPref != null) {
                    startIntent(Intent(this, AccountSecurityActivity::class.java))
                } else {
                    showLoginTip()
                }
            }
            // Reached only while logged in, because onStart attaches this listener only when a
            // user is stored.
            findViewById<CustomTextView>(R.id.item_logout) -> showDialog(getString(R.string.warn_tip), "确定要退出吗？", "取消", "退出",
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                    DialogInterface.OnClickListener { dialog, _ ->
                        presenterInternal.logout()
                        dialog.dismiss()
                    })
            // latestVersion wins over upToDate; e.g. after showUpdate(null) upToDate is true and
            // the toast shows, while before any result both are null and the tap is ignored.
            findViewById<IconItemView>(R.id.item_check_update) ->
                if (latestVersion != null) {
                    showResult(latestVersion!!.update_level, latestVersion!!.download_url!!)
                } else if (upToDate != null && upToDate!!) {
                    showToast("已是最新版本")
                }
            findViewById<IconItemView>(R.id.item_common_problem) -> {
                val intent = Intent(this, ArticleInfoActivity::class.java)
                intent.putExtra("action", PageType.GUIDE_INFO)
                startIntent(intent)
            }
        }
    }

    /**
     * Cancelling an update logs the user out, opens LoginActivity and closes this screen.
     */
    override fun onUpdateCancelled() {
        UserRepository.logout()
        startIntent(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * A null bean means no newer version and sets upToDate true; a non-null bean sets upToDate
     * false and keeps the bean for the check-update tap.
     */
    override fun showUpdate(bean: AppVersionBean.DataBean?) {
        this.latestVersion = bean
        if (bean == null) {
            this.upToDate = true
            findViewById<IconItemView>(R.id.item_check_update).setTvRight("已是最新")
        } else {
            upToDate = false
            findViewById<IconItemView>(R.id.item_check_update).setTvRight("检查到新版本")
        }
    }

    /**
     * Level "1" shows a single-button prompt that only leads to the update screen, "2" or "3" adds
     * a dismiss button, and any other level shows nothing and leaves canGoBack unchanged.
     */
    private fun showResult(level: String, url: String) {
        when {
            level == "1" -> {
                // Set before the dialog shows so Back is ignored until a button resets it.
                canGoBack = false
                showDialog("提示", "检查到有新版的App更新！", "立即更新",
                        DialogInterface.OnClickListener { dialog, _ ->
                            canGoBack = true
                            openUpdateActivity(latestVersion!!)
                            dialog.dismiss()
                        })
            }
            level == "2" || level == "3" -> {
                canGoBack = false
                showDialog(getString(R.string.warn_tip), "检查到有新版的App更新，是否更新？", "稍后再说", "立即更新",
                        DialogInterface.OnClickListener { dialog, _ ->
                            canGoBack = true
                            dialog.dismiss()
                        },
                        DialogInterface.OnClickListener { dialog, _ ->
                            canGoBack = true
                            openUpdateActivity(latestVersion!!)
                            dialog.dismiss()
                        })
            }
        }
    }

    /**
     * The bean travels as the "data_bean" extra, so UpdateAppActivity reads the version data from
     * the intent.
     */
    private fun openUpdateActivity(bean: AppVersionBean.DataBean) {
        val intent = Intent(this, UpdateAppActivity::class.java)
        intent.putExtra("data_bean", bean)
        startIntent(intent)
    }

    /**
     * Reads the app-wide notification setting through NotificationManagerCompat.
     */
    private fun isNotificationEnabled(): Boolean {
        val manager = NotificationManagerCompat.from(applicationContext)
        return manager.areNotificationsEnabled()
    }

    /**
     * The positive button picks a settings intent by SDK level: O and up pass the package extra,
     * Lollipop to below O pass package name and uid, KitKat opens the app details page, and older
     * levels open nothing.
     */
    private fun showPushPermissionDialog() {
        showDialog(getString(R.string.warn_tip), "开启推送功能前请先开启通知权限", "取消", "去开启", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                DialogInterface.OnClickListener { dialog, _ ->
                    try {
                        val intent = Intent()
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                            startIntent(intent)
                        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("app_package", packageName)
                            intent.putExtra("app_uid", applicationInfo.uid)
                            startIntent(intent)
                        } else if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.data = Uri.parse("package:" + packageName)
                            startIntent(intent)
                        }
                    } catch (e: Exception) {
                        // Any exception from building or starting the chosen intent lands here.
                        e.printStackTrace()
                        // Falls back to a new intent for the app details settings
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.parse("package:" + packageName)
                        intent.putExtra("package", packageName)
                        startIntent(intent)
                    }
                    // Dismissed after either the normal or the fallback path.
                    dialog.dismiss()
                })
    }

    /**
     * Push on and off each delegate to one App call and are invoked only from the push switch
     * listener.
     */
    private fun enablePushInternal() {
        App.initPrivateService()
    }

    private fun disablePushInternal() {
        App.initContextModule()
    }

    // Back is swallowed while an update prompt is showing
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when {
            // Only Back is intercepted; other keys go to the default handling.
            keyCode == KeyEvent.KEYCODE_BACK -> {
                return if (canGoBack) {
                    super.onKeyDown(keyCode, event)
                } else {
                    // This is always false here, and super is skipped, so the default Back
                    // handling does not run.
                    canGoBack
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Runs on every start, so returning from login or account screens updates the logout row to
     * match the stored user.
     */
    override fun onStart() {
        super.onStart()
        if (App.userInfoPref != null) {
            findViewById<CustomTextView>(R.id.item_logout).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.item_logout).setOnClickListener(this)
        } else {
            findViewById<CustomTextView>(R.id.item_logout).visibility = View.GONE
            // Clearing the listener while logged out keeps a hidden logout row from reaching the
            // logout branch.
            findViewById<CustomTextView>(R.id.item_logout).setOnClickListener(null)
        }
    }

    /**
     * Every presenter use goes through this getter, which returns the single lazy instance.
     */
    private val presenterInternal: SettingsPresenter
        get() = presenterLazy
}
