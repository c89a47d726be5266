/*
 * Shows the name and size of a local file passed in through the "localPath" extra, and opens it in
 * an external app with ACTION_VIEW. The name is the text after the last '/'. The size appears only
 * if the file exists, and the button checks again that it exists before opening. On Android N and
 * later the file is shared as a FileProvider content uri with a read grant; older versions use a
 * plain file uri.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.net.download.MimeUtils
import com.lantavel.mfstudy.ui.widget.TitleBarView

import kotlinx.android.synthetic.main.activity_zip_file.*

import java.io.File

class ZipFileActivity : BaseActivity() {


    /**
     * A missing extra becomes an empty string, so these values are never null.
     */
    private val title: String by lazy {
        if (intent.getStringExtra("title") == null) "" else intent.getStringExtra("title")
    }
    private val localPath: String by lazy {
        if (intent.getStringExtra("localPath") == null) "" else intent.getStringExtra("localPath")
    }


    override fun loadData() {

    }

    override fun initViews() {

        // For example, "/sdcard/a/b.zip" gives lastIndex 9 and the name "b.zip". An empty path or
        // one without a slash leaves both labels unchanged.
        val lastIndex = localPath.lastIndexOf("/")
        if (lastIndex != -1) {
            tv_name.text = localPath.substring(lastIndex + 1)

            val file = File(localPath)
            if (file.exists()) {
                tv_size.text = "文件大小：" + CacheUtils.formatSize(file.length())
            }

        }

        initData()

    }

    private fun initData() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
        btn_third.setOnClickListener {
            if (File(localPath).exists()) {
                openFile(localPath)

            } else {
                showMessage("文件不存在", CommonCodes.ERROR)
            }
        }
    }

    private fun openFile(path: String) {

        try {  // Open
            val intent = Intent(Intent.ACTION_VIEW)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a provider declared in the manifest, and the path must
                // fall under its configured roots, or getUriForFile throws
                // IllegalArgumentException.
                val apkUri = FileProvider.getUriForFile(applicationContext, "com.lantavel.mfstudy.fileprovider", File(path))
                //Granting Temporary Permissions to a URI
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // The MIME type comes from MimeUtils for the path, so the system can pick a
                // matching viewer.
                intent.setDataAndType(apkUri, MimeUtils.getMimeType(path))
            } else {
                intent.setDataAndType(Uri.fromFile(File(path)), MimeUtils.getMimeType(path))
                // Outside the N-and-later branch the intent also gets FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            startIntent(intent)
            Intent.createChooser(intent, "请选择对应的软件打开该文件！")

        } catch (e: ActivityNotFoundException) {
            // Shown when no installed app handles the intent.
            showMessage("该文件无法代开，请下载相关软件", CommonCodes.ERROR)
        }
    }

    override fun bindViews() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_zip_file
    }

}
