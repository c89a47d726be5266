/*
 * Base fragment that subclasses complete with a layout id, initViews and loadData, and that loads
 * data lazily. loadData runs once, at the first moment the view exists and the fragment is
 * visible, whichever of onViewCreated or setUserVisibleHint comes last. It also implements the
 * shared view callbacks: one reusable loading dialog, a toast that replaces the previous one,
 * alert dialogs built through DialogFactory, and activity launches that all pass through
 * startIntent. Permission results are forwarded to EasyPermissions, which calls back into
 * onPermissionsGranted or onPermissionsDenied here.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.BaseView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.activity.MFDWebViewActivity
import com.lantavel.mfstudy.ui.activity.SettingsActivity
import com.lantavel.mfstudy.ui.widget.DialogFactory
import com.lantavel.mfstudy.ui.widget.LoadingDialog
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 基础碎片
 */
abstract class BaseFragment : Fragment(), BaseView, EasyPermissions.PermissionCallbacks {
    /**
     * Set in onViewCreated and never cleared here, so it stays true once the first view has been
     * created.
     */
    private var isViewCreated = false
    /**
     * Becomes true after the first load in loadIfVisible and is never reset, so later visibility
     * changes do not reload; only the retry listener calls loadData again.
     */
    private var isDataLoaded = false
    private var statusView: MultipleStatusView? = null
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private var loadingDialog: LoadingDialog? = null
    private var toast: Toast? = null

    /**
     * Must be called before or inside initViews for the retry click to be wired, because
     * onViewCreated reads statusView right after initViews returns.
     */
    protected fun setStatusView(statusView: MultipleStatusView?) {
        this.statusView = statusView
    }

    protected fun getStatusView(): MultipleStatusView? {
        return statusView
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun loadData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflates without a parent, so the layout_ attributes on the XML root are not resolved
        // against the container.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a change to visible can trigger loading; being hidden does nothing. If the view
        // does not exist yet, loadIfVisible returns early and onViewCreated tries again.
        if (isVisibleToUser) {
            loadIfVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initViews and loadIfVisible so the view check in loadIfVisible can pass on
        // this call.
        isViewCreated = true
        initViews()
        loadIfVisible()
        statusView?.setOnClickListener(getRetryListener())
    }

    // 可见且视图已创建时只加载一次数据
    private fun loadIfVisible() {
        // Example in a pager: the visible hint arrives before the view, so nothing loads;
        // onViewCreated then meets all three conditions and loads; a later visible hint is skipped
        // because isDataLoaded is true.
        if (userVisibleHint && isViewCreated && !isDataLoaded) {
            loadData()
            isDataLoaded = true
        }
    }

    private val retryListener: View.OnClickListener = object : View.OnClickListener{
        override fun onClick(view : View) {
            // Calls loadData directly, bypassing the isDataLoaded guard, so each tap reloads.
            loadData()
        }
    }

    /**
     * Read once in onViewCreated, so an override must return its listener by then.
     */
    open fun getRetryListener() : View.OnClickListener{
        return retryListener
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun finish() {

    }

    override fun onDestroy() {
        super.onDestroy()
        val activity = activity
        if (activity != null) {
            // Asks App for an object tied to the host activity and, if one is returned, passes the
            // activity to its watch method.
            val sdk = App.getSdk(activity)
            sdk?.watch(activity)
        }
    }

    override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>,
                                            grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 设置 权限申请结果回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 权限申请成功回调
     * @param i 请求码
     * @param perms 申请成功的权限列表
     */
    override fun onPermissionsGranted(i : Int, perms : MutableList<String>) {
        Log.i("EasyPermissions", "获取成功的权限$perms")
    }

    /**
     * 权限申请失败回调
     * @param i 请求码
     * @param perms 申请失败的权限列表
     */
    override fun onPermissionsDenied(i : Int, perms : MutableList<String>) {
        // Joins the denied permissions one per line, e.g. [A, B] gives "A\nB" once the trailing
        // newline is removed. Unless some permission is permanently denied, nothing is shown to
        // the user.
        val buffer = StringBuffer()
        for (s in perms) {
            buffer.append(s)
            buffer.append("\n")
        }
        // 去除末尾的换行符
        buffer.replace(buffer.length - 1, buffer.length, "")

        // 如果被拒绝的权限选择了 不再询问，需要特殊处理, 修正弹窗内容兼跳转到设置页面授权
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showMessage("已拒绝权限${buffer}并不再询问", CommonCodes.CODE_PERMISSION_DENIED)
            // 若是在权限弹窗中，用户选择 '不再询问' 时，引导用户跳转到 设置 手动打开对应的权限
            // 弹出对话框提示用户手动打开
            AppSettingsDialog.Builder(this)
                    .setRationale("此功能需要${buffer}权限，否则无法正常使用，是否打开设置")
                    .setPositiveButton("好")
                    .setNegativeButton("不行")
                    .build()
                    .show()
        }
    }

    override fun showLoading(s : String?) {
        // The title is set only when the dialog is created; showLoading("A") then showLoading("B")
        // shows "A" again. Null or empty text falls back to the default title.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context)
            if (s == null || s.length == 0) {
                loadingDialog?.setTitleText("加载中...")
            } else {
                loadingDialog?.setTitleText(s)
            }
        }
        loadingDialog?.show()
    }

    override fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
        }
    }

    override fun showMessage(errorMsg : String, i : Int) {
        // ERROR and any other code show errorMsg as given; only CODE_LOGIN_EXPIRED replaces it
        // with a fixed re-login message.
        if (i == CommonCodes.ERROR) {
            showToast(errorMsg)
        } else if (i == CommonCodes.CODE_LOGIN_EXPIRED) {
            showToast("你的账号已登录失效，请重新登录")
        } else {
            showToast(errorMsg)
        }
    }

    override fun showToast(msg : String) {
        // Cancelling the previous toast lets rapid messages replace each other instead of queuing.
        if (toast != null) {
            toast?.cancel()
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
        toast?.show()
    }

    override fun showDialog(s : String?, s1 : String?, negativeButton : String,
                            negativeListener : DialogInterface.OnClickListener) {
        // Passes null for the positive text and listener; only the negative button gets a label
        // and a listener here.
        DialogFactory.showAlertDialog(context, s, s1, null, negativeButton,
                false, null, negativeListener)
    }

    open fun showTwoButtonDialog(s : String?, s1 : String?, positiveButton : String,
                            negativeButton : String,
                            listener : DialogInterface.OnClickListener?,
                            negativeListener : DialogInterface.OnClickListener) {
        DialogFactory.showAlertDialog(context, s, s1, positiveButton, negativeButton,
                false, listener, negativeListener)
    }

    open fun showLoginRequired() {
        // 提示需要登录的对话框
        showTwoButtonDialog(getString(R.string.warn_tip),
                "当前操作需要先登录。", "再看看", "去登录", LoginWarnDismissListener,
                object : DialogInterface.OnClickListener{
                    override fun onClick(di : DialogInterface, i : Int) {
                        val intent = Intent(context, LoginActivity::class.java)
                        startIntent(intent)
                        di.dismiss()
                    }
                })
    }

    /**
     * Single launch point for openWebUrl and both dialogs, so an override changes how all of them
     * start activities.
     */
    open fun startIntent(intent: Intent) {
        startActivity(intent)
    }

    open fun openWebUrl(url: String) {
        val intent = Intent(context, MFDWebViewActivity::class.java)
        // MFDWebViewActivity receives the address under the "webURL" extra.
        intent.putExtra("webURL", url)
        startIntent(intent)
    }

    /**
     * 弹出 下载前提示的弹窗
     */
    protected fun showWifiDownloadDialog() {
        val title = getString(R.string.warn_tip)
        val message = getString(R.string.should_download_tip)
        val positiveButton = getString(R.string.just_wifi)
        val negativeButton = getString(R.string.to_setting)
        // The positive button dismisses through WifiWarnDismissListener; the negative one opens
        // SettingsActivity with the host activity as context.
        showTwoButtonDialog(title, message, positiveButton, negativeButton,
                WifiWarnDismissListener, object : DialogInterface.OnClickListener {
            override fun onClick(di : DialogInterface, i : Int) {
                val intent = Intent(activity, SettingsActivity::class.java)
                startIntent(intent)
                di.dismiss()
            }
        })
    }

    // 关闭弹窗
    private object WifiWarnDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    // 再看看 取消
    private object LoginWarnDismissListener : DialogInterface.OnClickListener {
        override fun onClick(di : DialogInterface, i : Int) {
            di.dismiss()
        }
    }
}
