/*
 * Lists one chapter's study files, either videos or documents, as finished or still-downloading
 * items, depending on the "action" and "fileType" extras, and lets the user open, start, pause,
 * select and delete them. initViews binds the presenter, fills in the header, builds the list and
 * attaches listeners. loadData asks the presenter for the files, which come back through
 * onFileList into the adapter. Download-manager events arrive through DownloadEventListener, which
 * holds the activity weakly and updates item status or progress in place. A received FileParams
 * event sets pendingRefresh, so the next onStart reloads the list.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.bean.ErrorCode
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.StudyFileDownloadCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.FileParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.media.FileUtils
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.net.download.DownloadManager
import com.lantavel.mfstudy.net.download.DownloadVideoManager
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.DownloadPresenter
import com.lantavel.mfstudy.ui.adapter.DownloadAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.CustomButton
import com.lantavel.mfstudy.ui.widget.CustomTextView
import com.lantavel.mfstudy.ui.widget.RoundProgressBar
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadDoneActivity : BaseActivity(), StudyFileDownloadCallback.Callback {
    /**
     * These three ids are read from the launching intent on first use. They may be null and are
     * passed as they are to the presenter in loadData.
     */
    private val courseID by lazy { intent.getStringExtra("course_id") }

    private val chapterID by lazy { intent.getStringExtra("chapter_id") }

    private val chapterChildID by lazy { intent.getStringExtra("chapter_child_id") }

    /**
     * Defaults to VIDEO when the extra is absent. The download branches compare only against VIDEO
     * or DOC, so any other value starts, pauses or queues nothing.
     */
    private val fileType by lazy { intent.getIntExtra("fileType", StudyFileInfoBean.VIDEO) }

    /**
     * The cast fails if the "action" extra is missing or is not a PageType.
     */
    private val action by lazy { intent.getSerializableExtra("action") as PageType }

    /**
     * Built on first access with selectedFiles as its backing list. Reading action here means a
     * missing or wrong "action" extra fails at this point.
     */
    private val mAdapter: DownloadAdapter by lazy {
        DownloadAdapter(this, selectedFiles, R.layout.item_download_edit, action)
    }

    /**
     * Declared after mAdapter but only read inside the adapter's lazy block, so it is already
     * initialized when the adapter is built.
     */
    private val selectedFiles = ArrayList<StudyFileInfoBean>()

    /**
     * Both managers are obtained with the application context, so the activity itself is not
     * passed to them.
     */
    private val downloadManager: DownloadVideoManager by lazy {
        DownloadVideoManager.getInstance(applicationContext)
    }

    private val downloadDocManager: DownloadManager by lazy {
        DownloadManager.getInstance(applicationContext)
    }

    /**
     * Gets its view through setView in initViews, before any data is requested.
     */
    private val mPresenter: DownloadPresenter by lazy { DownloadPresenter(this) }

    /**
     * Set once the user confirms "download all". It switches the btn_state click between starting
     * up to three tasks and pausing every unfinished one.
     */
    private var isDownloadingAll = false
    /**
     * Flipped before each tv_selected_all click is handled, so it always describes the state the
     * user just chose.
     */
    private var isAllSelected = false

    /**
     * 当前课程、章节信息
     */
    private var mediaInfoIndex: StudyFileInfoBean? = null

    /**
     * 收到文件事件后，onStart时是否需要重新加载数据
     */
    private var pendingRefresh = false

    override fun bindViews() {}

    /**
     * setView runs first so presenter callbacks have a view. Listeners, including the
     * download-manager listener, are attached only after the adapter exists.
     */
    override fun initViews() {
        mPresenter.setView(this)
        updateHeaderViews()
        setupRecyclerView()
        setupListeners()
    }

    /**
     * DOWNLOAD_ING shows the count and the start/pause button. A finished video list shows the
     * "download more" row instead. A finished document list hides the whole top bar. Any other
     * action leaves the layout as inflated.
     */
    private fun updateHeaderViews() {
        val type = action
        if (type == PageType.DOWNLOAD_ING) {
            findViewById<LinearLayout>(R.id.lv_top).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lv_download_more).visibility = View.GONE
            findViewById<CustomTextView>(R.id.tv_download_count).visibility = View.VISIBLE
            findViewById<CustomButton>(R.id.btn_state).visibility = View.VISIBLE
            findViewById<TitleBarView>(R.id.title_bar).setTitle(getString(R.string.icon_download_ing))
        } else if (type == PageType.DOWNLOAD_FINISH) {
            if (fileType == StudyFileInfoBean.VIDEO) {
                findViewById<LinearLayout>(R.id.lv_top).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.tv_download_count).visibility = View.GONE
                findViewById<CustomButton>(R.id.btn_state).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lv_download_more).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.lv_top).visibility = View.GONE
            }
            findViewById<TitleBarView>(R.id.title_bar).setTitle(getString(R.string.icon_download))
        }
    }

    private fun setupRecyclerView() {
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                // While the adapter is in edit mode, taps never open a file.
                if (mAdapter.isEditMode()) return
                if (data !is StudyFileInfoBean) {
                    return
                }

                // Only completed items open; tapping an incomplete item does nothing here.
                if (data.isComplete) {
                    if (fileType == StudyFileInfoBean.VIDEO) {
                        val intent = Intent(this@DownloadDoneActivity, VideoActivity::class.java)
                        intent.putExtra("video_id", data.fileID)
                        // This clears fields on the list item itself, not on a copy. Afterwards
                        // vidAuth is null, so a later startDownloadTask on the same bean goes
                        // through prepareVideoDownload.
                        data.trackInfo = null
                        data.vidAuth = null
                        intent.putExtra("data_bean", data as Serializable)
                        startIntent(intent)
                    } else {
                        val path = data.localPath
                        // The path only needs to contain a dot somewhere. For example, "/a/b" is
                        // rejected with an error message, while "/a/b.pdf" goes on to the type
                        // check.
                        if (path == null || !path.contains(".")) {
                            showMessage("文件路径异常", CommonCodes.ERROR)
                            return
                        }
                        // FileUtils.isOtherFileType picks the viewer: matching paths open in
                        // ZipFileActivity, all others in WPSFileActivity.
                        if (FileUtils.isOtherFileType(path)) {
                            val intent = Intent(this@DownloadDoneActivity, ZipFileActivity::class.java)
                            intent.putExtra("localPath", path)
                            intent.putExtra("title", data.fileTitle)
                            startIntent(intent)
                        } else {
                            val intent = Intent(this@DownloadDoneActivity, WPSFileActivity::class.java)
                            intent.putExtra("localPath", path)
                            intent.putExtra("title", data.fileTitle)
                            startIntent(intent)
                        }
                    }
                }
            }
        })
        // Start and pause buttons are wired only on the downloading page.
        if (action === PageType.DOWNLOAD_ING) {
            mAdapter.setDownloadClickListener(object : DownloadAdapter.OnDownloadClickListener {
                override fun onDownloadClick(data: StudyFileInfoBean, isStart: Boolean) {
                    if (!isStart) {
                        cancelDownloadTask(data)
                    } else {
                        // Off Wi-Fi, a start needs App.canDownloadPref. Without it the Wi-Fi
                        // dialog is shown and the task is not started.
                        if (NetworkUtils.isWifiConnected(this@DownloadDoneActivity)) {
                            startDownloadTask(data)
                        } else {
                            if (!App.canDownloadPref) {
                                showDownloadWifiDialog()
                            } else {
                                startDownloadTask(data)
                            }
                        }
                    }
                }
            })
        }
        mRecyclerView.adapter = mAdapter
    }

    private fun setupListeners() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                toggleEditMode()
            }
        })

        // On the downloading page btn_state toggles all downloads. Otherwise, for videos only, the
        // "download more" row opens DownloadMoreActivity.
        val type = action
        if (type === PageType.DOWNLOAD_ING) {
            findViewById<CustomButton>(R.id.btn_state).setOnClickListener {
                onDownloadAllAction()
            }
        } else {
            if (fileType == StudyFileInfoBean.VIDEO) {
                findViewById<LinearLayout>(R.id.lv_download_more).setOnClickListener {
                    // mediaInfoIndex is set from the first loaded item by onFileList. Before a
                    // load, or after one that returned no items, the tap only shows a toast.
                    if (mediaInfoIndex != null) {
                        val intent = Intent(this, DownloadMoreActivity::class.java)
                        // The course and chapter fields and the fileID of the first listed file
                        // become the parameters for DownloadMoreActivity.
                        intent.putExtra(
                            "data_bean",
                            CourseDetailBean.CourseParam(
                                mediaInfoIndex!!.courseID,
                                mediaInfoIndex!!.courseName,
                                mediaInfoIndex!!.courseThumb,
                                mediaInfoIndex!!.chapterID,
                                mediaInfoIndex!!.chapterName,
                                mediaInfoIndex!!.chapterChildID,
                                mediaInfoIndex!!.chapterChildName
                            ).also { it.fileID = mediaInfoIndex!!.fileID } as Serializable
                        )
                        intent.putExtra("action", PageType.DOWNLOAD_MORE as Serializable)
                        startIntent(intent)
                    } else {
                        showToast("下载参数异常")
                    }
                }
            }
        }

        findViewById<CustomTextView>(R.id.tv_selected_all).setOnClickListener {
            // The label then shows the opposite action: after selecting all it reads "unselect
            // all", and the reverse.
            isAllSelected = !isAllSelected
            if (!isAllSelected) {
                findViewById<CustomTextView>(R.id.tv_selected_all).text =
                    getString(R.string.btn_selected_all)
                clearSelection()
            } else {
                findViewById<CustomTextView>(R.id.tv_selected_all).text =
                    getString(R.string.btn_unselected_all)
                markAllSelected()
            }
        }

        findViewById<CustomTextView>(R.id.tv_delete).setOnClickListener {
            showDeleteDialog()
        }

        // Only the manager matching fileType gets a listener, so events from the other manager
        // never reach this screen.
        if (fileType == StudyFileInfoBean.VIDEO) {
            downloadManager.addListener(DownloadEventListener(this))
        } else {
            downloadDocManager.addListener(DownloadEventListener(this))
        }
    }

    /**
     * 开始加载数据
     */
    override fun loadData() {
        // The presenter answers through onFileList, which replaces the adapter's contents.
        mPresenter.loadChapterFiles(action, fileType, courseID, chapterID, chapterChildID)
    }

    override fun onFileList(dataList: ArrayList<StudyFileInfoBean>) {
        // An empty result leaves mediaInfoIndex at its previous value.
        if (dataList.size > 0) {
            mediaInfoIndex = dataList[0]
        }
        // The count is the full list size. It is also set on the finished page, where the label is
        // hidden.
        findViewById<CustomTextView>(R.id.tv_download_count).text =
            "正在下载(" + dataList.size + ")"
        mAdapter.replaceFiles(fileType, dataList)
    }

    /**
     * Hands the bean straight to the video manager. startDownloadTask calls this directly when
     * vidAuth is already present.
     */
    override fun onFileProgress(data: StudyFileInfoBean, position: Int) {
        downloadManager.download(data)
    }

    override fun onFileStatus(data: StudyFileInfoBean, status: Int) {
        // Hands the bean straight to the document manager.
        downloadDocManager.download(data)
    }

    /**
     * 点击按钮，下载或暂停全部任务
     */
    private fun onDownloadAllAction() {
        // The pause branch passes every unfinished file to startDownloadQueue, which pauses them
        // all at once.
        if (isDownloadingAll) { //正在全部下载时，暂停全部
            isDownloadingAll = false
            //下载或者暂停任务
            startDownloadQueue(mAdapter.getUnfinishedFiles())
            val btnState = findViewById<CustomButton>(R.id.btn_state)
            btnState?.text = getString(R.string.download_all)
        } else { //下载全部任务
            // The Wi-Fi check runs before the confirmation dialog, so off Wi-Fi without the
            // preference no dialog about downloading appears.
            if (!NetworkUtils.isWifiConnected(this)) {
                if (!App.canDownloadPref) {
                    showDownloadWifiDialog()
                    return
                }
            }
            showDialog(
                getString(R.string.warn_tip), "确定下载全部文件吗？",
                "取消", "全部下载", DialogDismissAltListener,

                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        isDownloadingAll = true
                        //下载或者暂停任务
                        val list = mAdapter.getUnfinishedFiles()
                        for (i in list.indices) {
                            // Only indices 0 to 2 are tried. With 5 unfinished files, files 3 and
                            // 4 stay as they are. An item at index 0 to 2 that fails the status
                            // check in startDownloadTask still uses up one of the three slots.
                            if (i >= 3) break //只启动前3个任务
                            val el = list[i]
                            startDownloadTask(el)
                        }
                        val btnState = findViewById<CustomButton>(R.id.btn_state)
                        btnState?.text = getString(R.string.stop_all)
                        dialog.dismiss()
                    }
                }
            )
        }
    }

    /**
     * Used by onFailed to retry. It passes 1 as the second argument, whereas startDownloadTask
     * passes 0. The isDestroyed check matters because the weak reference can still resolve after
     * the activity is destroyed.
     */
    private fun queueDownloadTask(task: StudyFileInfoBean) {
        if (isDestroyed) {
            return
        }
        if (fileType == StudyFileInfoBean.VIDEO) {
            mPresenter.prepareVideoDownload(task, 1)
        } else if (fileType == StudyFileInfoBean.DOC) {
            mPresenter.prepareDocDownload(task, 1)
        }
    }

    /**
     * 取消下载任务
     */
    private fun cancelDownloadTask(task: StudyFileInfoBean) {
        // Cancelling pauses the task through the matching manager; the item stays in the list.
        if (fileType == StudyFileInfoBean.VIDEO) {
            downloadManager.pause(task)
        } else if (fileType == StudyFileInfoBean.DOC) {
            downloadDocManager.pause(task)
        }
    }

    /**
     * 暂停下载队列
     */
    private fun startDownloadQueue(queue: ArrayList<StudyFileInfoBean>?) {
        // A null list is ignored. The items are copied into a ConcurrentLinkedQueue because
        // pauseAll takes that type.
        if (queue == null) {
            return
        }
        val pausedQueue = ConcurrentLinkedQueue<StudyFileInfoBean>()
        pausedQueue.addAll(queue)
        if (fileType == StudyFileInfoBean.VIDEO) {
            downloadManager.pauseAll(pausedQueue)
        } else if (fileType == StudyFileInfoBean.DOC) {
            downloadDocManager.pauseAll(pausedQueue)
        }
    }

    /**
     * 开始下载文件
     */
    private fun startDownloadTask(task: StudyFileInfoBean) {
        // Only items whose status equals 5 are started; any other status returns silently.
        if (task.status != 5) {
            return
        }
        if (fileType == StudyFileInfoBean.VIDEO) {
            // A video without vidAuth is first prepared by the presenter. One that already has it
            // goes straight to the manager through onFileProgress. Documents always go straight to
            // the document manager.
            if (task.vidAuth == null) {
                mPresenter.prepareVideoDownload(task, 0)
            } else {
                onFileProgress(task, 0)
            }
        } else if (fileType == StudyFileInfoBean.DOC) {
            downloadDocManager.download(task)
        }
    }

    /**
     * 切换编辑模式，并更新标题栏和底部栏
     */
    private fun toggleEditMode() {
        // The new mode is read back from the adapter, so the title text and bottom bar always
        // match what the adapter holds.
        mAdapter.setEditMode(!mAdapter.isEditMode())
        if (mAdapter.isEditMode()) {
            findViewById<TitleBarView>(R.id.title_bar).setRightText(getString(R.string.download_finish))
            findViewById<LinearLayout>(R.id.lv_bottom).visibility = View.VISIBLE
        } else {
            findViewById<TitleBarView>(R.id.title_bar).setRightText(getString(R.string.edit))
            findViewById<LinearLayout>(R.id.lv_bottom).visibility = View.GONE
        }
    }

    private fun markAllSelected() {
        mAdapter.selectAll(true)
    }

    private fun clearSelection() {
        mAdapter.selectAll(false)
    }

    /**
     * 显示确认删除弹窗
     */
    private fun showDeleteDialog() {
        showDialog(
            "警告", "您确定要删除选中的文件吗？",
            "再看看", "确定", DialogDismissListener,

            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // If getSelectedFiles returns null, the dialog only closes. Otherwise the
                    // presenter saves the download info before the adapter drops the items, and
                    // the count is then recomputed from the remaining rows.
                    val list = mAdapter.getSelectedFiles()
                    if (list != null) {
                        mPresenter.saveDownloadInfos(fileType, list)
                        mAdapter.removeFiles(list)
                        findViewById<CustomTextView>(R.id.tv_download_count).text =
                            "正在下载(" + mAdapter.itemCount + ")"
                        // Posts a FileParams event with fileID "-1" and an empty path, and sets
                        // the count label once more.
                        showResult("-1", "")
                    }
                    dialog.dismiss()
                }
            }
        )
    }

    /**
     * Refreshes the count from the adapter and broadcasts the file event through the app's
     * EventBus wrapper.
     */
    override fun showResult(fileID: String, path: String) {
        findViewById<CustomTextView>(R.id.tv_download_count).text =
            "正在下载(" + mAdapter.itemCount + ")"
        EventBus.post(FileParams(fileID, path))
    }

    /**
     * 更新列表Item进度
     */
    private fun updateItemProgressAt(position: Int, data: StudyFileInfoBean) {
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        val manager = mRecyclerView.layoutManager
        if (manager == null) return
        // Only rows that are laid out have a view. For an off-screen position this returns without
        // changing anything.
        val view = manager.findViewByPosition(position)
        if (view == null) return
        val circleProgressBar = view.findViewById<RoundProgressBar>(R.id.progress)
        // The max of 100 makes data.progress act as a percentage. The text shows readLength over
        // contentLength, both passed through CacheUtils.formatSize.
        circleProgressBar.max = 100
        view.findViewById<RoundProgressBar>(R.id.progress).progress = data.progress
        view.findViewById<CustomTextView>(R.id.tv_progress).text =
            CacheUtils.formatSize(data.readLength) + "/" + CacheUtils.formatSize(data.contentLength)
    }

    /**
     * Runs on the main thread. super handles the event first; a FileParams event only marks the
     * list for reloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is FileParams) {
            pendingRefresh = true
        }
    }

    override fun onStart() {
        // The flag is cleared before loadData, so one or many events received while stopped lead
        // to a single reload. The reload happens before super.onStart.
        if (pendingRefresh) {
            pendingRefresh = false
            loadData()
        }
        super.onStart()
    }

    override fun getLayoutId(): Int = R.layout.activity_download_edit

    /**
     * 关闭弹窗
     */
    private object DialogDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * 关闭弹窗
     */
    private object DialogDismissAltListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * The manager keeps this listener, but the listener holds the activity only through a
     * WeakReference. Every callback returns without effect once the activity has been collected.
     */
    private class DownloadEventListener(activity: DownloadDoneActivity) :
        DownloadStateListener {
        private val activityRef: WeakReference<DownloadDoneActivity> = WeakReference(activity)

        override fun onPrepare(data: StudyFileInfoBean?) {}

        /**
         * Waiting and started states both just refresh the item's status in the adapter.
         */
        override fun onWait(data: StudyFileInfoBean?) {
            val activity = activityRef.get()
            if (activity != null && data != null) {
                activity.mAdapter.updateStatus(data)
            }
        }

        override fun onStart3(data: StudyFileInfoBean?) {
            val activity = activityRef.get()
            if (activity != null && data != null) {
                activity.mAdapter.updateStatus(data)
            }
        }

        override fun onProgressChanged(data: StudyFileInfoBean?, position: Int) {
            val activity = activityRef.get()
            if (activity != null) {
                // updateProgress returns -1 when the item isn't in the list, and then no row is
                // touched. A null data is still passed to the adapter.
                val index = activity.mAdapter.updateProgress(data)
                if (index != -1 && data != null) {
                    activity.updateItemProgressAt(index, data)
                }
            }
        }

        override fun onPause(data: StudyFileInfoBean?) {
            val activity = activityRef.get()
            if (activity != null && data != null) {
                // The download info is saved before the status is redrawn, so a pause is stored
                // even if the row is off-screen.
                activity.mPresenter.saveDownloadInfo(activity.fileType, data)
                activity.mAdapter.updateStatus(data)
            }
        }

        override fun onFailed(data: StudyFileInfoBean?, err: ErrorCode?, errorMsg: String?, extra: String?) {
            // Only ERROR_SERVER_POP_UNKNOWN leads to a retry through queueDownloadTask. Every
            // other error is ignored here.
            if (err != null && err.value == ErrorCode.ERROR_SERVER_POP_UNKNOWN.value) {
                val activity = activityRef.get()
                if (activity != null && data != null) {
                    activity.queueDownloadTask(data)
                }
            }
        }

        override fun onComplete(data: StudyFileInfoBean?) {}

        override fun onStop(data: StudyFileInfoBean?) {
            val activity = activityRef.get()
        }

        override fun onDelete(data: StudyFileInfoBean?) {}

        override fun onListReady(data: List<StudyFileInfoBean>?) {}
    }
}
