/*
 * Base screen for the app's activities. onCreate styles the system bars, sets the subclass layout,
 * runs the abstract hooks bindViews, initViews and loadData in that order, and then registers with
 * the app EventBus. The stopped and destroyed flags, kept by onStart, onStop and onDestroy, decide
 * whether toasts, the loading dialog and alert dialogs are shown. Permission checks go through
 * EasyPermissions, which reports back through onPermissionsGranted and onPermissionsDenied. Bus
 * events either finish the screen or show a link dialog on the foreground instance, and the
 * dialogs and openWebPage launch screens through startIntent.
 */
package com.lantavel.mfstudy.ui.activity

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.BaseView
import com.lantavel.mfstudy.download.Permissions
import com.lantavel.mfstudy.event.NetConstants
import com.lantavel.mfstudy.message.UrlPair
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.ui.widget.DialogFactory
import com.lantavel.mfstudy.ui.widget.LoadingDialog
import com.lantavel.mfstudy.ui.widget.MultipleStatusView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), BaseView, EasyPermissions.PermissionCallbacks {
    /**
     * Exposed to subclasses as a plain Java field and set through setStatusView, which
     * BaseListActivity calls from setupRecyclerView.
     */
    @JvmField protected var statusView: com.lantavel.mfstudy.ui.widget.MultipleStatusView? = null

    private var loadingDialog: LoadingDialog? = null

    private var toast: Toast? = null
    /**
     * True from onStop until the next onStart; showToast does nothing while it is set.
     */
    private var stopped: Boolean = false
    /**
     * Set first in onDestroy, so dialog or loading calls that arrive during teardown are skipped.
     */
    private var destroyed: Boolean = false
    /**
     * Black at alpha 0x33 (51 of 255, about 20%), used as the status-bar background below API 23.
     */
    private val statusBarColor = Color.parseColor("#33000000")

    abstract fun getLayoutId(): Int
    abstract fun bindViews()
    abstract fun loadData()
    abstract fun initViews()

    /**
     * These three listeners only dismiss the dialog. Each is a stateless nested object, so it
     * holds no reference to an activity instance.
     */
    private object DismissLoginListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissWifiListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    protected fun setStatusView(statusView: com.lantavel.mfstudy.ui.widget.MultipleStatusView?) {
        this.statusView = statusView
    }

    /**
     * Re-runs loadData on click, the same entry point onCreate uses for the first load.
     */
    private val retryListener: View.OnClickListener = View.OnClickListener { loadData() }

    protected fun getStatusView(): com.lantavel.mfstudy.ui.widget.MultipleStatusView? {
        return statusView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset explicitly because showLoading, hideLoading and the dialog helpers check this flag
        // before touching the window.
        destroyed = false
        //设置全屏显示
        if (App.currentActivity!!.javaClass.simpleName == GuideActivity::class.java.simpleName || App.currentActivity!!.javaClass.simpleName == LauncherActivity::class.java.simpleName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Guide and launcher screens, matched by the simple class name of
                // App.currentActivity, hide the status bar completely.
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else {
            //透明statusBar，内容延伸到状态栏下方，状态栏使用深色图标
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Needed for window.statusBarColor to take effect; the content already lays out
                // under the bar through the system UI flags above.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only works from API 23, so there the bar can be
                // fully transparent with dark icons. Below API 23 the icons stay white, and the
                // translucent black tint keeps them readable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.statusBarColor = Color.TRANSPARENT
                } else {
                    window.statusBarColor = statusBarColor
                }
            }
        }
        // The layout must be set before the hooks, since subclasses such as BaseListActivity read
        // synthetic views in initViews. loadData runs after initViews, so the list and the status
        // view are ready.
        setContentView(getLayoutId())
        bindViews()
        initViews()
        loadData()
        initData()
        // Registered last, so no bus event reaches the screen before its views and first load are
        // set up.
        registerEventBus()
    }

    private fun initData() {
    }

    private fun registerEventBus() {
        EventBus.register(this)
    }

    /**
     * The dialog is created once; the title is set only on first creation, so later calls reuse
     * the first text. A null or empty text shows the default loading text.
     */
    override fun showLoading(text: String?) {
        if (!destroyed) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this)
                if (text.isNullOrEmpty()) {
                    loadingDialog?.setTitleText("加载中...")
                } else {
                    loadingDialog?.setTitleText(text)
                }
            }
            // show() runs on every call, including when the existing dialog is reused.
            loadingDialog?.show()
        }
    }

    override fun hideLoading() {
        // Does nothing if showLoading never created the dialog; the dialog is kept for reuse
        // rather than released.
        if (!destroyed && loadingDialog != null) {
            loadingDialog?.dismiss()
        }
    }

    fun showSoftInput(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
        imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun hideSoftInput(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard however it was shown; the field only supplies the window
        // token.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }


    override fun finish() {
        super.finish();
    }

    fun isStopped(): Boolean {
        return stopped
    }

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    override fun onStart() {
        super.onStart()
        stopped = false
    }

    override fun onDestroy() {
        destroyed = true
        // Checks registration first, since onCreate registers only at its last step.
        if (EventBus.isRegistered(this)) {
            EventBus.unregister(this)
        }
        super.onDestroy()

        // Runs after super.onDestroy and hands the destroyed activity to the watcher that
        // App.getRefWatcher returns, if there is one.
        val refWatcher = App.getRefWatcher(this)
        refWatcher?.watch(this)
    }

    open fun hasPermissions(vararg permissions: String): Boolean {
        return EasyPermissions.hasPermissions(this, *permissions)
    }

    /**
     * Both permission helpers are open for overriding. msg is the rationale text, and results come
     * back through onRequestPermissionsResult.
     */
    open fun requestPermissions(msg: String, requestCode: Int, vararg permissions: String) {
        EasyPermissions.requestPermissions(this, msg, requestCode, *permissions)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the raw result to EasyPermissions, which turns it into onPermissionsGranted and
        // onPermissionsDenied calls on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Joins the denied names one per line, then drops the final newline, e.g. [A, B] becomes
        // "A\nB\n" and then "A\nB".
        val string = StringBuffer()
        for (str in perms) {
            string.append(str).append("\n")
        }
        string.replace(string.length - 1, string.length, "")

        // Only a permanent denial gets the toast and a dialog leading to app settings; an ordinary
        // denial has no further handling here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showMessage("已拒绝权限$string" + "并不再询问", CommonCodes.CODE_PERMISSION_DENIED)
            AppSettingsDialog.Builder(this)
                    .setRationale("此功能需要" + string + "权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build()
                    .show()
        }
    }

    /**
     * Runs on the main thread. A NetConstants event finishes the screen, and a UrlPair is handled
     * only by instances whose class name matches App.currentActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun eventBusHandle(event: Any) {
        if (event is NetConstants) {
            finish()
        } else if (event is UrlPair) {
            //当前Activity位于栈顶时，将任务移到前台并弹出提示
            if (App.currentActivity != null
                    && App.currentActivity!!.javaClass.simpleName == this.javaClass.simpleName) {
                // Brings the current activity's task to the foreground with no flags before the
                // dialog is shown.
                var manager: ActivityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                manager.getRunningTasks(1)
                if (App.currentActivity == null) {
                    manager.moveTaskToFront(this.getTaskId(), 0)
                } else {
                    manager.moveTaskToFront(App.currentActivity!!.taskId, 0)
                }
                // thumbURL becomes the dialog message and webURL the link that the second listener
                // opens.
                showResult(event.thumbURL, event.webURL)
            }
        }
    }

    private fun showResult(msg: String?, webURL: String?) {
        // DismissListener only closes the dialog; the other listener opens webURL with ACTION_VIEW
        // when it is non-empty and then dismisses.
        DialogFactory.showAdventDialog(this, msg, false, 0, DismissListener, DialogInterface.OnClickListener { dialog, which ->
            if (!TextUtils.isEmpty(webURL)) {
                val uri = Uri.parse(webURL)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startIntent(intent)
            }
            dialog.dismiss()
        })
    }

    /**
     * Only CODE_LOGIN_EXPIRED replaces the text with a fixed re-login message; any other code
     * shows errorMsg unchanged.
     */
    override fun showMessage(errorMsg: String, code: Int) {
        when {
            code == CommonCodes.CODE_NORMAL -> showToast(errorMsg)
            code == CommonCodes.CODE_LOGIN_EXPIRED -> showToast("你的账号已登录失效，请重新登录")
            else -> showToast(errorMsg)
        }
    }

    /**
     * Shows a toast, skipped while the screen is stopped. Cancelling the
     * previous toast keeps rapid messages from queueing up.
     */
    override fun showToast(msg: String) {
        if (!stopped) {
            toast?.cancel()
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast?.show()
        }
    }

    /**
     * Passes null for the positive button and its listener, with cancelable fixed to false;
     * showCancelableDialog differs only in letting the caller choose cancelable.
     */
    override fun showDialog(title: String?, message: String?, negativeButton: String,
                            negativeListener: DialogInterface.OnClickListener) {
        if (!destroyed) {
            DialogFactory.showAlertDialog(this, title, message, null,
                    negativeButton, false, null, negativeListener)
        }
    }

    open fun showCancelableDialog(title: String?, message: String?, negativeButton: String,
                                  cancelable: Boolean, negativeListener: DialogInterface.OnClickListener) {
        if (!destroyed) {
            DialogFactory.showAlertDialog(this, title, message, null, negativeButton,
                    cancelable, null, negativeListener)
        }
    }

    /**
     * Two-button form: positiveListener may be null, and cancelable is always false.
     */
    open fun showDialog(title: String?, message: String?, positiveButton: String, negativeButton: String,
                        positiveListener: DialogInterface.OnClickListener?,
                        negativeListener: DialogInterface.OnClickListener) {
        if (!destroyed) {
            DialogFactory.showAlertDialog(this, title, message, positiveButton, negativeButton,
                    false, positiveListener, negativeListener)
        }
    }

    open fun showLoginTip() {
        if (!destroyed) {
            // The positive-slot button only dismisses; the negative-slot button opens
            // LoginActivity.
            showDialog(getString(R.string.warn_tip), "当前操作需要先登录。", "再看看", "去登录",
                    DismissLoginListener, DialogInterface.OnClickListener { dialog, which ->
                val intent = Intent(this, com.lantavel.mfstudy.ui.activity.LoginActivity::class.java)
                startIntent(intent)
                dialog.dismiss()
            })
        }
    }

    /**
     * openWebPage, showLoginTip, showResult and showDownloadWifiDialog all launch through this, so
     * an override covers each of them.
     */
    open fun startIntent(intent: Intent) {
        this.startActivity(intent)
    }

    open fun openWebPage(url: String) {
        val intent = Intent(this, MFDWebViewActivity::class.java)
        intent.putExtra("webURL", url)
        startIntent(intent)
    }

    open fun startIntentForResult(intent: Intent, code: Int) {
        startActivityForResult(intent, code)
    }

    fun isBlacklistedDevice(): Boolean {
        // Compares Build.DEVICE against a fixed list, ignoring case. Because && binds tighter than
        // ||, V4 and m1metal match only with their listed manufacturer.
        return Build.DEVICE.equals("mx5", true)
                || Build.DEVICE.equals("Redmi Note2", true)
                || Build.DEVICE.equals("Z00A_1", true)
                || Build.DEVICE.equals("hwH60-L02", true)
                || Build.DEVICE.equals("hermes", true)
                || Build.DEVICE.equals("V4", true) && Build.MANUFACTURER.equals("Meitu", true)
                || Build.DEVICE.equals("m1metal", true) && Build.MANUFACTURER.equals("Meizu", true)
    }

    fun requestStoragePermission() {
        // Requests only when some base permission is missing; 1001 is the request code later
        // passed to onPermissionsGranted or onPermissionsDenied.
        if (!hasPermissions(*Permissions.basePermissions)) {
            requestPermissions(getString(R.string.storage_permission), 1001, *Permissions.basePermissions)
        }
    }

    protected fun showDownloadWifiDialog() {
        // The positive-slot button only dismisses; the negative-slot button opens
        // SettingsActivity.
        showDialog(getString(R.string.warn_tip), getString(R.string.should_download_tip), getString(R.string.just_wifi), getString(R.string.to_setting), DismissWifiListener,
                DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(this, com.lantavel.mfstudy.ui.activity.SettingsActivity::class.java)
                    startIntent(intent);
                    dialog.dismiss()
                })
    }
}
