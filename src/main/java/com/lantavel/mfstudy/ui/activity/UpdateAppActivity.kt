/*
 * Downloads an app update APK described by an AppVersionBean.DataBean passed in the intent, shows
 * its progress and then installs it. bindViews checks that data and sets updateLevel, initViews
 * adapts back navigation to that level, and loadData registers a weakly held listener and starts
 * the download through DownloadManager2. The listener feeds progress into updateProgress, hands
 * the local path to showInstallButton when onPause fires, and shows the error dialog on failure.
 * Installing may first pass through the unknown-sources settings screen or a permission request,
 * after which onActivityResult resumes with installApk.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.aliyun.player.bean.ErrorCode
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.download.Permissions
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.model.bean.AppVersionBean
import com.lantavel.mfstudy.net.download.DownloadManager2
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date

@SuppressLint("SetTextI18n")
class UpdateAppActivity : BaseActivity() {

    private val downloadManager: DownloadManager2 by lazy {
        DownloadManager2.getInstance(applicationContext)
    }
    /**
     * Null when the extra is missing or is not a DataBean, so every later use goes through a safe
     * call or let.
     */
    private val appInfo: AppVersionBean.DataBean? by lazy {
        intent.getSerializableExtra("data_bean") as? AppVersionBean.DataBean
    }
    /**
     * Set only in loadData; onDestroy checks isInitialized because no download may have been
     * started.
     */
    private lateinit var downloadInfo: StudyFileInfoBean
    /**
     * Assigned only in showInstallButton after the archive check, and installApk reads it, so
     * installing before that point would throw.
     */
    private lateinit var mApkFile: File

    /**
     * Stays 0 unless bindViews accepts the data; 1 keeps the user on this screen and installs
     * without a tap, while 2 and 3 let the user cancel.
     */
    var updateLevel: Int = 0
        private set

    override fun bindViews() {
        try {
            appInfo?.let {
                // The URL must be non-empty and end in ".apk"; for example "x/app.apk" with
                // update_level 2 sets updateLevel to 2 and returns without a dialog, while
                // update_level 5 falls through to the error dialog.
                if (!TextUtils.isEmpty(it.download_url) && it.download_url!!.endsWith(".apk")) {
                    updateLevel = it.update_level.toInt()
                    if (updateLevel in 1..3) {
                        return
                    }
                    showDownloadErrorDialog()
                    return
                }
            }
            showDownloadErrorDialog()
        } catch (ex: java.lang.Exception) {
            showDownloadErrorDialog()
        }
    }

    /**
     * Its only button closes the activity as well as the dialog, so bad data or a failed download
     * always leaves this screen.
     */
    private fun showDownloadErrorDialog() {
        showDialog(
            getString(R.string.warn_tip),
            "下载信息异常",
            getString(R.string.i_know),
            DialogInterface.OnClickListener { dialog, _ ->
                finish()
                dialog?.dismiss()
            })
    }

    /**
     * A single shared listener that only closes the dialog, leaving the download running.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Shown when leaving during a download at levels other than 1; the second listener dismisses
     * and finishes, and onDestroy then pauses the download.
     */
    private fun showCancelDialog() {
        showDialog(
            getString(R.string.warn_tip),
            "您当前正在下载app，要终止下载吗？",
            "继续下载",
            "终止下载",
            DismissDialogListener,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                finish()
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_update_app

    override fun initViews() {
        findViewById<CustomTextView>(R.id.tv_version).text =
            "版本号: v${appInfo?.latest_version}"
        // Level 1 sets no back icon and no title-bar handler; levels 2 and 3 route the left icon
        // to the same check as onBackPressed.
        when (updateLevel) {
            1 -> {

            }
            2 -> {
                findViewById<TitleBarView>(R.id.title_bar).setLeftIcon(R.mipmap.ic_back)
                findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object :
                    TitleBarView.TitleBarClickListener {
                    override fun onRightClick() {
                    }

                    override fun onLeftClick() {
                        if (updateLevel == 1) {
                            showToast("正在为您更新app，请耐心等待")
                        } else {
                            showCancelDialog()
                        }
                    }

                })
            }
            3 -> {
                findViewById<TitleBarView>(R.id.title_bar).setLeftIcon(R.mipmap.ic_back)
                findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object :
                    TitleBarView.TitleBarClickListener {
                    override fun onRightClick() {
                    }

                    override fun onLeftClick() {
                        if (updateLevel == 1) {
                            showToast("正在为您更新app，请耐心等待")
                        } else {
                            showCancelDialog()
                        }
                    }

                })
            }
        }

    }

    /**
     * Does nothing when appInfo is null. The file title and ID are both the current time in
     * milliseconds as a decimal string, so each start creates a new entry.
     */
    override fun loadData() {
        appInfo?.let {
            // The listener holds the activity only weakly, so the manager keeping it registered
            // does not keep a destroyed activity alive.
            downloadManager.addListener(ActivityDownloadListener(this))
            downloadInfo = StudyFileInfoBean()
            downloadInfo.url = it.download_url
            val time = Date().time
            downloadInfo.fileTitle = time.toString()
            downloadInfo.fileID = downloadInfo.fileTitle
            downloadInfo.fileType = 3
            downloadManager.startDownload(downloadInfo)
        }
    }


    private fun updateProgress(size: Long, progress: Int) {
        // size is the content length from the listener, or 0 when the callback gave no bean.
        findViewById<CustomTextView>(R.id.tv_size).text = "大小: " + CacheUtils.formatSize(size.toDouble())
        // Below 5% the bar stays empty and the tag view is shown instead
        val progressBar = findViewById<ProgressBar>(R.id.progress)
        val progressTag = findViewById<View>(R.id.progressTag)
        // For example, progress 3 leaves the bar at 0 with the tag shown and the text "3%", while
        // progress 40 sets the bar to 40, hides the tag and shows "40%".
        if (progress < 5) {
            progressBar.progress = 0
            progressTag.visibility = View.VISIBLE
        } else {
            progressBar.progress = progress
            progressTag.visibility = View.GONE
        }
        findViewById<CustomTextView>(R.id.tv_progress).text = "${progress}%"
    }

    /**
     * Called from the listener's onPause with the local path; a missing file or an archive of
     * another package shows the error dialog instead.
     */
    private fun showInstallButton(path: String) {
        val file = File(path)
        if(file.exists() && isOwnPackageArchive(file)){
            mApkFile = file
            val btnInstall = findViewById<CustomButton>(R.id.btn_install)
            btnInstall.background = resources.getDrawable(R.drawable.btn_radius_yellow_19dp)
            btnInstall.setOnClickListener {
                checkInstallPermissionAndInstall()
            }
            // 强制升级模式
            if(updateLevel==1){
                // In forced mode the permission check and install start at once without user
                // input.
                btnInstall.performClick()
            }
        }else{
            showDownloadErrorDialog()
        }

    }

    /**
     * getPackageArchiveInfo returns null for a file it cannot parse, so a corrupt download also
     * fails this check.
     */
    private fun isOwnPackageArchive(file: File): Boolean {
        val archiveInfo = packageManager.getPackageArchiveInfo(file.absolutePath, 0)
        return archiveInfo != null && archiveInfo.packageName == packageName
    }

    /**
     * From Android O the per-app unknown-sources permission is checked and, if missing, the
     * settings page for this package opens with request code 0x7D1, resumed in onActivityResult;
     * on M up to N_MR1 the installPermissions are requested through the base class helpers; older
     * versions install directly.
     */
    private fun checkInstallPermissionAndInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!packageManager.canRequestPackageInstalls()) {
                val packageURI = Uri.parse("package:" + packageName)
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startIntentForResult(intent, 0x7D1)
            } else {
                installApk()
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val hasPermission = hasPermissions(*Permissions.installPermissions)
            if (!hasPermission) {
                requestPermissions(getString(R.string.install_permission), 0x7D1, *Permissions.installPermissions)
            } else {
                installApk()
            }
        } else {
            installApk()
        }
    }


    private fun installApk() {
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N a file URI may not be passed to another app, so the APK goes through
            // the FileProvider authority with a read grant; that authority string must match the
            // provider declared for the app.
            val contentUri = FileProvider.getUriForFile(applicationContext, "com.lantavel.mfstudy.fileprovider", mApkFile)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                contentUri,
                "application/vnd.android.package-archive"
            )
        } else {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.setDataAndType(
                Uri.fromFile(mApkFile),
                "application/vnd.android.package-archive"
            )
        }
        startIntent(intent)
    }

    /**
     * At level 1 back only shows a toast; other levels ask before abandoning the download.
     */
    override fun onBackPressed() {
        if (updateLevel == 1) {
            showToast("正在为您更新app，请耐心等待")
        } else {
            showCancelDialog()
        }
    }

    /**
     * Pauses the current download if one was started, then clears the manager before the base
     * teardown.
     */
    override fun onDestroy() {
        if (::downloadInfo.isInitialized) {
            downloadManager.pause(downloadInfo)
        }
        downloadManager.clearAll()
        super.onDestroy()
    }

    /**
     * Every callback goes through the weak reference and does nothing once the activity has been
     * collected.
     */
    private class ActivityDownloadListener internal constructor(activity: UpdateAppActivity) :
        DownloadStateListener {

        private val activityRef: WeakReference<UpdateAppActivity> = WeakReference(activity)
        override fun onProgressChanged(bean: StudyFileInfoBean?, progress: Int) {
            bean?.let {
                activityRef.get()?.updateProgress(it.contentLength, progress)
            }?:{
                activityRef.get()?.updateProgress(0, progress)
            }.invoke()
        }

        /**
         * This screen offers installation when onPause fires; onComplete is left empty.
         */
        override fun onPause(info: StudyFileInfoBean) {
            activityRef.get()?.showInstallButton(info.localPath)
        }

        override fun onPrepare(bean: StudyFileInfoBean?) {
        }

        override fun onListReady(list: MutableList<StudyFileInfoBean>?) {
        }

        override fun onFailed(
            info: StudyFileInfoBean?,
            errorCode: ErrorCode,
            errorMsg: String,
            requestId: String?
        ) {
            activityRef.get()?.showDownloadErrorDialog()
        }

        override fun onStop(bean: StudyFileInfoBean?) {
        }

        override fun onComplete(bean: StudyFileInfoBean?) {
        }

        override fun onWait(info: StudyFileInfoBean) {
        }

        override fun onStart3(bean: StudyFileInfoBean?) {
        }

        override fun onDelete(bean: StudyFileInfoBean?) {
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the install request code retries installApk; otherwise the install
        // button stays available for another tap.
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            (0x7D1) -> {
                installApk()
            }
        }
    }

}
