/*
 * Lists a course's video files for download, starts or pauses them one at a time or in bulk, and
 * opens a finished one. The launching intent supplies the course parameters and the page mode.
 * loadData asks CourseDownloadPresenter for the files; they arrive through onFileItems and go into
 * downloadList, which DownloadAdapter shares. startDownload either asks the presenter to prepare a
 * file without vidAuth or hands it to DownloadVideoManager through onFileItem. The manager reports
 * back through WeakDownloadListener, which refreshes adapter rows and, while downloadingAll is
 * set, starts another waiting file after each completion.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.player.bean.ErrorCode
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.StudyFileCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.net.download.DownloadVideoManager
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.CourseDownloadPresenter
import com.lantavel.mfstudy.ui.adapter.DownloadAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.RoundProgressBar
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_download_more.*
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 下载中的数据,"全部缓存,"或者"已缓存列表"
 */
class DownloadMoreActivity : BaseActivity(), StudyFileCallback.Callback {

    // 下载列表
    private val downloadList = ArrayList<StudyFileInfoBean>()
    /**
     * Null when the intent has no "data_bean" extra, in which case loadData requests nothing and
     * the check-list button does nothing.
     */
    private val paramLazy by lazy {
        (if (intent.getSerializableExtra("data_bean") != null) {
            intent.getSerializableExtra("data_bean") as CourseDetailBean.CourseParam
        } else {
            null
        })
    }
    private val param: CourseDetailBean.CourseParam? get() = paramLazy

    /**
     * A missing "action" extra falls back to DOWNLOAD_MORE, so only an explicit DOWNLOAD_LIST
     * turns on list mode.
     */
    private val actionLazy by lazy {
        (if (intent.getSerializableExtra("action") != null) {
            intent.getSerializableExtra("action") as PageType
        } else {
            PageType.DOWNLOAD_MORE
        })
    }
    private val action: PageType get() = actionLazy

    private val mIsListMode get() = action == PageType.DOWNLOAD_LIST

    // adapter
    private val adapterLazy: DownloadAdapter by lazy {
        // The adapter wraps the same downloadList instance, so rows appear only after onFileItems
        // adds to the list and notifies the adapter.
        DownloadAdapter(this, downloadList, R.layout.item_download_edit, PageType.DOWNLOAD_ING)
    }

    private val mAdapter: DownloadAdapter
        get() = adapterLazy

    // 下载管理工具
    private val managerLazy: DownloadVideoManager by lazy {
        // The manager is obtained with the application context rather than the activity.
        DownloadVideoManager.getInstance(applicationContext)
    }

    private val downloadManager: DownloadVideoManager
        get() = managerLazy

    private val presenterLazy: CourseDownloadPresenter by lazy {
        CourseDownloadPresenter(this)
    }

    private val mPresenter: CourseDownloadPresenter
        get() = presenterLazy

    /**
     * Set when a bulk download is confirmed and cleared by the second tap. onComplete reads it to
     * decide whether to start the next waiting file.
     */
    private var downloadingAll = false

    override fun initViews() {
        mPresenter.view = this
        if (mIsListMode) {
            title_bar.setTitle(R.string.download_video)
            tv_check_list.visibility = View.VISIBLE
        } else {
            title_bar.setTitle(R.string.download_more)
            tv_check_list.visibility = View.GONE
        }

        initRecyclerView()
        initListeners()
    }

    private fun initRecyclerView() {
        statusView = multipleStatusView
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.setItemClickListener(object : OnItemClickListener {

            override fun onItemClick(data: Any?, position: Int) {
                // Taps act only outside edit mode and only on completed files; taps on unfinished
                // rows are ignored.
                if (!mAdapter.isEditMode() && data is StudyFileInfoBean && data.getIsComplete()) {
                    if (mIsListMode) {
                        val intent = Intent()
                        intent.putExtra("video_id", data.fileID)
                        setResult(20002, intent)
                        finish()
                    } else {
                        val intent = Intent(this@DownloadMoreActivity, VideoActivity::class.java)
                        intent.putExtra("video_id", data.fileID)
                        // trackInfo and vidAuth are cleared on the bean before it is put into the
                        // intent, so VideoActivity receives it without them.
                        data.trackInfo = null
                        data.vidAuth = null
                        intent.putExtra("data_bean", data)

                        startIntent(intent)
                    }
                }
            }
        })
        mAdapter.setDownloadClickListener(object : DownloadAdapter.OnDownloadClickListener {
            override fun onDownloadClick(data: StudyFileInfoBean, isStart: Boolean) {
                if (!isStart) {
                    stopDownload(data)
                } else {
                    // Starting needs either Wi-Fi or the App.canDownloadPref permission; otherwise
                    // only the dialog appears. Pausing has no such check.
                    if (NetworkUtils.isWifiConnected(this@DownloadMoreActivity) || App.canDownloadPref) {
                        startDownload(data)
                    } else {
                        // 如果是非wifi下载, 并且不允许流量下载, 弹框
                        showDownloadWifiDialog()
                    }
                }
            }
        })
        mRecyclerView.adapter = mAdapter
    }

    private fun initListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {

            override fun onRightClick() {
            }

            override fun onLeftClick() {
                finish()
            }

        })
        tv_download_all.setOnClickListener { toggleDownloadAll() }
        if (mIsListMode) {
            // The button passes the course id and the VIDEO file type to DownloadActivity; the
            // listener is set only in list mode.
            tv_check_list.setOnClickListener { param?.let {
                val intent = Intent(this, DownloadActivity::class.java)
                intent.putExtra("course_id", it.courseID)
                intent.putExtra("fileType", StudyFileInfoBean.VIDEO)
                startIntent(intent)
            } }
        }
    }

    override fun loadData() {
        param?.let {
            mPresenter.loadCourseFiles(it)
        }
    }

    override fun getLayoutId() = R.layout.activity_download_more

    override fun bindViews() {

    }

    /**
     * Rows are appended, not replaced, so each call adds to any existing rows. The download
     * listener is registered only once there is something to show.
     */
    override fun onFileItems(data: ArrayList<StudyFileInfoBean>?) {
        if (data == null || data.size == 0) {
            statusView?.showEmpty()
        } else {
            downloadList.addAll(data)
            if (downloadList.size == 0) {
                statusView?.showEmpty()
            } else {
                downloadManager.setDownloadStateListener(WeakDownloadListener(this))
                statusView?.showContent()
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * byWhat is not used here; every call goes straight to the manager's download.
     */
    override fun onFileItem(data: StudyFileInfoBean, byWhat: Int) {
        // 开始下载
        downloadManager.download(data)
    }

    /**
     * 下载全部和全部结束
     */
    private fun toggleDownloadAll() {
        if (downloadingAll) {
            downloadingAll = false
            // Stopping a bulk run hands all unfinished files to enqueueDownloads, which pauses
            // them, and then restores the button label.
            enqueueDownloads(mAdapter.getUnfinishedFiles())
            tv_download_all.text = getString(R.string.download_all)
        } else {
            if (NetworkUtils.isWifiConnected(this) || App.canDownloadPref) {
                // Confirming a bulk download needs the same Wi-Fi or canDownloadPref condition as
                // a single start. The cancel button only dismisses the dialog.
                showDialog(
                        getString(R.string.warn_tip),
                        "确定下载全部视频吗？",
                        "取消",
                        "全部下载",
                        DismissClickListener,
                        DialogInterface.OnClickListener { dialog, _ ->
                            downloadingAll = true
                            // 只立即开始前三个
                            mAdapter.getUnfinishedFiles()!!.forEachIndexed { i, it ->
                                if (i >= 3) {
                                    // return@forEachIndexed skips just the current element, so the
                                    // loop still visits every file but starts only indexes 0, 1
                                    // and 2. For example, with 7 unfinished files, 3 start now and
                                    // the rest wait for onComplete.
                                    return@forEachIndexed
                                }
                                startDownload(it)
                                return@forEachIndexed
                            }

                            tv_download_all?.let { it.text = getString(R.string.stop_all) }

                            dialog.dismiss()
                        })
            } else {
                // 没有wifi, 不允许下载, 弹框
                showDownloadWifiDialog()
            }
        }
    }

    /**
     * Used as the cancel action of the bulk-download dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private fun stopDownload(file: StudyFileInfoBean) {
        downloadManager.pause(file)
    }

    /**
     * A null list does nothing. Otherwise the files are copied into a ConcurrentLinkedQueue and
     * passed to the manager's pauseAll.
     */
    private fun enqueueDownloads(files: ArrayList<StudyFileInfoBean>?) {
        if (files == null) return
        val queue = ConcurrentLinkedQueue<StudyFileInfoBean>()
        queue.addAll(files)

        downloadManager.pauseAll(queue)
    }

    private fun startDownload(file: StudyFileInfoBean) {
        // Only files whose status equals 5 go on; any other status returns silently. The bulk loop
        // and onComplete rely on this filter too.
        if (file.status != 5) {
            return
        }

        // 如果没有播放凭证, 则请求
        if (file.vidAuth == null) {
            // A file without vidAuth goes to the presenter with 0; one that has it is downloaded
            // at once through onFileItem.
            mPresenter.prepareVideoDownload(file, 0)
        } else {
            onFileItem(file, 0)
        }
    }

    private fun pauseDownload(data: StudyFileInfoBean) {
        if (downloadManager != null) {
            downloadManager.pause(data)
        }
    }

    /**
     * The retry after a failure goes to the presenter with 1, and is skipped when isStopped() is
     * true.
     */
    private fun downloadWhenAllowed(downloadFile: StudyFileInfoBean) {
        if (!isStopped()) {
            mPresenter.prepareVideoDownload(downloadFile, 1)
        }
    }

    private fun updateProgress(itemPosition: Int, data: StudyFileInfoBean) {
        val manager = mRecyclerView.layoutManager
        if (manager != null) {
            // findViewByPosition returns null for rows that are not laid out, so off-screen rows
            // are not redrawn here; mAdapter.updateProgress has already been called with the file
            // by then.
            val view = manager.findViewByPosition(itemPosition)
            if (view != null) {
                val progressBar = view.findViewById<RoundProgressBar>(R.id.rpb_progress)
                // The bar is scaled 0–100, so data.progress is drawn as a percentage. The size
                // label reads "downloaded/total" using CacheUtils.formatSize on readLength and
                // contentLength.
                progressBar.max = 100
                progressBar.progress = data.progress

                view.findViewById<TextView>(R.id.tv_size).text =
                        CacheUtils.formatSize(data.readLength) + "/" + CacheUtils.formatSize(data.contentLength)
            }
        }
    }

    /**
     * 弱引用下载监听
     */
    private class WeakDownloadListener(activity: DownloadMoreActivity) : DownloadStateListener {

        /**
         * The manager holds this listener, not the activity. Nearly every callback first checks
         * that the activity still exists and does nothing when it does not.
         */
        private val activityRef: WeakReference<DownloadMoreActivity> = WeakReference(activity)

        /**
         * When the manager reports a non-empty queue, only its first entry is paused.
         */
        override fun onListReady(queue: MutableList<StudyFileInfoBean>?) {
            activityRef.get()?.let { m ->
                queue?.let {
                    if (it.size > 0) {
                        m.pauseDownload(it[0])
                    }
                }
            }
        }

        override fun onPrepare(info: StudyFileInfoBean) {
        }

        /**
         * Waiting and starting both just redraw the file's row status through the adapter.
         */
        override fun onWait(info: StudyFileInfoBean?) {
            // 等待下载
            activityRef.get()?.let { m ->
                info?.let { m.mAdapter.updateStatus(it) }
            }
        }

        override fun onStart3(info: StudyFileInfoBean?) {
            // 开始下载
            activityRef.get()?.let { m ->
                info?.let { m.mAdapter.updateStatus(it) }
            }
        }

        /**
         * The adapter returns the row position, or -1 when the file is not in its list. Only a
         * found position updates that row's views directly, instead of refreshing the whole list.
         */
        override fun onProgressChanged(info: StudyFileInfoBean?, progress: Int) {
            // 下载进度变化
            activityRef.get()?.let { m ->
                val position = m.mAdapter.updateProgress(info)
                if (position != -1 && info != null) {
                    m.updateProgress(position, info)
                }
            }

        }

        override fun onPause(info: StudyFileInfoBean?) {
            // 暂停下载
            activityRef.get()?.let { m ->
                info?.let {
                    // The presenter is given 1 and the paused file before the row's status is
                    // redrawn.
                    m.mPresenter.saveDownloadInfo(1, it)
                    m.mAdapter.updateStatus(it)
                }
            }
        }

        /**
         * Nothing is done on stop beyond reading the reference.
         */
        override fun onStop(info: StudyFileInfoBean?) {
            // 停止下载
            activityRef.get()
        }

        /**
         * After a file finishes, its row status is updated.
         */
        override fun onComplete(info: StudyFileInfoBean?) {
            // 下载完成
            activityRef.get()?.let { m ->
                info?.let { m.mAdapter.updateStatus(it) }
                // While a bulk run is active, each completion starts the first unfinished file
                // with status 5. The bulk start launches up to three files, and each later one
                // starts only when another completes.
                if (m.downloadingAll) {
                    m.mAdapter.getUnfinishedFiles()?.firstOrNull { it.status == 5 }?.let { m.startDownload(it) }
                }
            }
        }

        /**
         * Without an error code, or with any code other than ERROR_SERVER_POP_UNKNOWN, nothing
         * happens. That one code triggers downloadWhenAllowed for the file.
         */
        override fun onFailed(info: StudyFileInfoBean?, errorCode: ErrorCode?, errorMsg: String?, requestId: String?) {
            // 下载失败
            errorCode?.let {
                if (it.value == ErrorCode.ERROR_SERVER_POP_UNKNOWN.value) {
                    // 重新请求地址后再下载
                    activityRef.get()?.let { m ->
                        info?.let { m.downloadWhenAllowed(it) }
                    }
                }
            }
        }

        /**
         * 移除视频
         */
        override fun onDelete(info: StudyFileInfoBean?) {
        }
    }
}
