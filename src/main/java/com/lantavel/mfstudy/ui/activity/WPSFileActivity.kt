/*
 * Shows a local document in an embedded TBS reader view on top of the web view screen, and lets
 * the user share it from the title bar icon or the share label. loadData adds the reader view over
 * the root layout and opens the file by its extension. It also posts a delayed message that loads
 * the same path into the web view. Preview and sharing both check first that the file exists and
 * show an error if it does not. onDestroy clears the pending message and stops the reader.
 */
package com.lantavel.mfstudy.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.activity_webview.*
import java.io.File

class WPSFileActivity : WebviewActivity(){
    /**
     * A missing extra becomes "", so later code only has to test for an empty string.
     */
    private val title by lazy {
        if (intent.getStringExtra("title") == null) "" else intent.getStringExtra("title")
    }
    private val localPath by lazy {
        if (intent.getStringExtra("localPath") == null) "" else intent.getStringExtra("localPath")
    }
    private val mTbsReaderView: TbsReaderView by lazy {
        // The reader's action callback ignores every event.
        TbsReaderView(this) { actionType, data, extra -> }
    }

    override fun initViews() {
        super.initViews()
        title_bar.setTitle(title)
        title_bar.setRightIcon(R.mipmap.ic_share_file)
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                shareFile()
            }
        })
        tv_share_file.visibility = View.VISIBLE
        tv_share_file.setOnClickListener(object :View.OnClickListener { override fun onClick(view: View?) { shareFile() } })
    }

    override fun loadData() {
        super.loadData()
        // Nothing is shown when no path was passed in.
        if (localPath != null && localPath != ""){
            // After 500 ms the handler below loads the same path into the web view.
            handler.sendEmptyMessageDelayed(1001,500)
            handler.removeMessages(10001)
            // The reader view fills the whole root layout.
            rlRoot.addView(mTbsReaderView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            openPreview()
        }
    }


    private fun openPreview() {
        val localFile = File(localPath)
        if (!localFile.exists()) {
            showMessage("文件不存在",CommonCodes.ERROR)
            return
        }
        val bundle = Bundle()
        bundle.putString("filePath", localPath)
        bundle.putString("tempPath", externalCacheDir?.absolutePath + File.separator)
        // preOpen gets only the extension, so "/sdcard/docs/report.docx" becomes "report.docx" and
        // then "docx". The file is opened only if preOpen returns true.
        val bool = mTbsReaderView.preOpen(confirmSaveImage(downloadImage(localPath)) , false)
        if(bool){
            mTbsReaderView.openFile(bundle)
        }
    }

    private fun shareFile(){
        val localFile = File(localPath)
        if (!localFile.exists()) {
            showMessage("文件不存在",CommonCodes.ERROR)
            return
        }
        showResult(localPath, downloadImage(localPath))
    }

    private fun confirmSaveImage(remoteUrl: String): String {
        // With no dot, lastIndexOf gives -1, so the whole string is returned.
        return (remoteUrl.substring(remoteUrl.lastIndexOf(".") + 1))
    }

    // File name after the last '/', or the current time when that is empty
    private fun downloadImage(remoteUrl: String): String {
        var fileEndName: String? = null
        try {
            fileEndName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1)
        } finally {
            if (TextUtils.isEmpty(fileEndName)) {
                fileEndName = "" + System.currentTimeMillis()
            }
        }
        return fileEndName!!
    }




    private val handler: Handler =  Handler(object :Handler.Callback{
        override fun handleMessage(msg: Message): Boolean {
            if(msg.what == 1001){
                webview.loadUrl((localPath))
            }
            // Returning false leaves the message unconsumed.
            return false
        }
    })


    override fun onDestroy() {
        // The pending load is dropped so the web view is not used after the screen is destroyed.
        handler.removeMessages(1001)
        mTbsReaderView.onStop()
        super.onDestroy()
    }
}
