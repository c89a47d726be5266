/*
 * Lists the files of one free-material folder passed in through the intent and lets the user
 * download them. loadData asks FreeFilePresenter for the folder's files and showFreeFiles receives
 * them. applyFileList then copies saved download state from the local records into each file
 * before handing the list to FreeFileListAdapter. studyFiles holds those records once loaded and
 * is shared with FileDownloadHandler, which appends records as downloads are queued and updates
 * adapter rows. initViews has to run before loadData, since it wires the presenter's view, the
 * adapter and the status view.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.bean.ErrorCode
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.FreeFileListView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.net.download.DownloadManager
import com.lantavel.mfstudy.net.download.DownloadRepository
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.FreeFilePresenter
import com.lantavel.mfstudy.ui.adapter.FreeFileListAdapter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_simple_listview.*
import java.lang.ref.WeakReference

class FileActivity : BaseActivity(), FreeFileListView.View2 {
    /**
     * Null when the extra is missing or is not a DataBean; loadData then shows the empty state
     * instead of loading anything.
     */
    private val folder: FreeFileBean.DataBean? by lazy {
        intent.getSerializableExtra("data_bean")
            ?.let { it as? FreeFileBean.DataBean }
    }

    private val downloadManager by lazy {
        DownloadManager.getInstance(applicationContext)
    }

    private val downloadProvider by lazy {
        DownloadRepository.getInstance(applicationContext)
    }

    /**
     * Stays null until the first local-record load returns a list; while it is null, each
     * non-empty result triggers that load again.
     */
    private var studyFiles : ArrayList<StudyFileInfoBean>? = null

    private val mResultAdapter by lazy {
        FreeFileListAdapter(this, arrayListOf(), R.layout.item_free_file2)
    }

    private val mPresenter by lazy {
        FreeFilePresenter()
    }

    override fun initViews() {
        mPresenter.setView(this)

        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@FileActivity)
            adapter = mResultAdapter
        }
        setStatusView(multipleStatusView)

        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener{
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {

            }

        })

        mResultAdapter.setOnFileActionListener(object :FreeFileListAdapter.OnFileActionListener{
            override fun onDownloadClick(data: FreeFileBean.DataBean, position: Int) {
                if (TextUtils.isEmpty(ApiManager.token)) {
                    val intent = Intent(this@FileActivity, LoginActivity::class.java)
                    startIntent(intent)
                } else {
                    when {
                        // Downloads start on Wi-Fi, or on any network when the stored
                        // App.canDownloadPref allows it; otherwise the Wi-Fi dialog is shown and
                        // nothing is queued.
                        NetworkUtils.isWifiConnected(applicationContext) || App.canDownloadPref ->
                        {
                            val info = StudyFileInfoBean.buildDownloadInfoByFreeFile(data, 2, 5)
                            downloadManager.download(info)
                        }

                        else -> {
                            showDownloadWifiDialog()
                        }
                    }

                }
            }

            override fun onMessage(msg: String) {
                showToast(msg)
            }

        })

        // The handler holds the activity only weakly, so the manager's reference does not keep
        // this screen alive, and callbacks arriving after it is collected do nothing.
        downloadManager.addListener(FileDownloadHandler(this))
    }

    override fun loadData() {
        // The id is checked first so the !! reads below cannot fail; folder is a lazy val, so it
        // does not change between the reads.
        if (folder?.id != null) {
            title_bar.setTitle(folder!!.name)
            mPresenter.loadFiles(folder!!.id!!)
        } else {
            statusView?.showEmpty()
        }
    }

    override fun showFreeFiles(files: ArrayList<FreeFileBean.DataBean>?) {
        // Null and empty lists both end in the empty state without touching the adapter.
        if (files != null && files.size != 0) {
            if(studyFiles == null) {
                // The first non-empty result waits for the local download records of the free
                // materials before binding, so each row of this folder shows its saved state.
                downloadProvider.loadByCourse(FreeFileBean.DataBean.courseID, object: ListLoadedListener{
                    override fun onListLoaded(list: List<StudyFileInfoBean>?) {
                        studyFiles = list as ArrayList<StudyFileInfoBean>?

                        this@FileActivity.applyFileList(files)
                    }
                })
            } else {
                applyFileList(files)
            }
        } else {
            statusView?.showEmpty()
        }
    }

    /**
     * Fills each file's status and localPath from the first record matching on chapter, child
     * chapter and file id, then replaces the adapter's data and redraws it.
     */
    private fun applyFileList(files: ArrayList<FreeFileBean.DataBean>){
        files.forEach { file ->
            if (TextUtils.isEmpty(file.relate_id)) {
                file.relate_id = "0"
                file.relate_name = "其他"
            }

            // Files with no matching record keep whatever status and localPath they already
            // carried.
            if (studyFiles != null)
                for (sf in studyFiles!!) {
                    if (file.relate_id == sf.chapterID && file.parent_id.equals(sf.chapterChildID) && file.id == sf.fileID) {
                        file.status = sf.status
                        file.localPath = sf.localPath
                        break
                    }
                }
        }

        statusView?.showContent()
        mResultAdapter.replaceData(files)
        mResultAdapter.notifyDataSetChanged()
    }

    private class FileDownloadHandler(activity: FileActivity) : DownloadStateListener {
        private val activityRef = WeakReference(activity)

        override fun onPause(info: StudyFileInfoBean) {
            activityRef.get()?.mResultAdapter?.apply {
                markSaved(info.fileID, info.localPath)
            }
        }

        /**
         * Appending the queued record keeps studyFiles current, so a later applyFileList restores
         * this file's state without reloading the records; the append is skipped until the first
         * load has produced a list.
         */
        override fun onWait(info: StudyFileInfoBean) {
            val activity = activityRef.get()
            activity?.run {
                studyFiles?.also { list ->
                    if (!list.contains(info))
                        list.add(info)
                }
            }

            activity?.mResultAdapter?.run {
                markDownloaded(info.fileID, info.localPath)
            }
        }

        override fun onPrepare(bean: StudyFileInfoBean?) {

        }

        override fun onStart3(bean: StudyFileInfoBean?) {
        }

        override fun onProgressChanged(bean: StudyFileInfoBean?, progress: Int) {
        }


        override fun onStop(bean: StudyFileInfoBean?) {

        }

        override fun onListReady(list: List<StudyFileInfoBean>?) {

        }

        override fun onComplete(bean: StudyFileInfoBean?) {

        }

        override fun onDelete(bean: StudyFileInfoBean?) {}

        override fun onFailed(bean: StudyFileInfoBean?, code: ErrorCode, msg: String, detail: String?) {
            // Only this server error code is shown to the user; any other failure is ignored here.
            if (code.value == ErrorCode.ERROR_SERVER_POP_UNKNOWN.value) {
                activityRef.get()?.showMessage("下载路径异常", CommonCodes.ERROR)
                return
            }
        }
    }

    override fun bindViews() {

    }

    override fun getLayoutId(): Int = R.layout.activity_simple_listview
}
