/*
 * Shows the course documents for a chapter, or, in DOC_LIST mode, for one child chapter, using ids
 * and an optional DataBean taken from the launching intent. loadData asks DocListPresenter for the
 * list, and the presenter answers through onDocs or onDocsEmpty. onDocs makes sure currentData
 * carries course params, attaches the adapter once, then asks DownloadRepository for the chapter's
 * download records and merges them into the rows. A DownloadManager listener updates rows as
 * downloads wait or pause, and a FileParams event sets a flag so that onStart reloads the
 * statuses. Clicking an item opens this same activity in DOC_LIST mode for that item's child
 * chapter.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.player.bean.ErrorCode
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.DocListCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.FileParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.media.FileUtils
import com.lantavel.mfstudy.model.bean.DocListBean
import com.lantavel.mfstudy.net.download.DownloadManager
import com.lantavel.mfstudy.net.download.DownloadRepository
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.DocListPresenter
import com.lantavel.mfstudy.ui.adapter.DocListAdapter
import com.lantavel.mfstudy.ui.adapter.IndexListener
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_doc_download.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * 课程文档资料列表界面
 */
class DocSubjectListActivity : BaseActivity(), DocListCallback.Callback {
    /**
     * The adapter's mode argument is 2 in doc-list mode and 1 otherwise; being lazy, it reads the
     * intent-based mode only on first use, not while the activity is being constructed.
     */
    private val adapterLazy = lazy {
        if (isDocListMode) DocListAdapter(this, 2)
        else DocListAdapter(this, 1)
    }
    private val mResultAdapter: DocListAdapter by adapterLazy
    /**
     * Missing course and chapter ids fall back to "-1", while the child chapter id below falls
     * back to "0".
     */
    private val courseIDLazy = lazy { intent.getStringExtra("course_id") ?: "-1" }
    private val courseNameLazy = lazy { intent.getStringExtra("course_name") ?: "" }
    private val courseThumbLazy = lazy { intent.getStringExtra("course_thumb") ?: "" }
    private val chapterIDLazy =
        lazy { intent.getStringExtra("chapter_id") ?: "-1" }
    private val chapterNameLazy = lazy { intent.getStringExtra("title") ?: "" }

    //chapter_child_id
    private val chapterChildIDLazy =
        lazy { intent.getStringExtra("chapter_child_id") ?: "0" }
    private val courseID: String by courseIDLazy
    private val courseName: String by courseNameLazy
    private val courseThumb: String by courseThumbLazy
    private val chapterID: String by chapterIDLazy
    private val chapterName: String by chapterNameLazy
    private val chapterChildID: String by chapterChildIDLazy
    /**
     * A missing or other-typed action leaves this null, and isDocListMode is then false.
     */
    private val actionLazy =
        lazy { intent.getSerializableExtra("action") as PageType? }
    private val action: PageType? by actionLazy

    /**
     * Holds the course params that loadDownloadStatus and the download click read through
     * courseParam; it is set from the intent in bindViews or from the first loaded item in onDocs.
     */
    private var currentData: DocListBean.DataBean? = null
    private val downloadManagerLazy = lazy { DownloadManager.getInstance(applicationContext) }
    private val downloadManager: DownloadManager by downloadManagerLazy
    private val downloadDataProviderLazy =
        lazy { DownloadRepository.getInstance(applicationContext) }
    private val downloadDataProvider: DownloadRepository by downloadDataProviderLazy
    override fun bindViews() {
        // Only a DocListBean.DataBean extra is kept; anything else leaves currentData null, so
        // onDocs fills it instead.
        val tmp = intent.getSerializableExtra("data_bean")
        if (tmp != null && tmp is DocListBean.DataBean) currentData = tmp
    }

    override fun getLayoutId(): Int = R.layout.activity_doc_download
    private val presenterLazy = lazy { DocListPresenter() }
    private val mPresenter by presenterLazy
    /**
     * Set by a FileParams event and cleared in onStart, so many events while hidden cause a single
     * reload.
     */
    private var pendingRefresh = false
    override fun initViews() {
        // The presenter needs its view before loadData runs, because results come back through
        // onDocs and onDocsEmpty.
        mPresenter.setView(this)
        setupRecyclerView()
        setupListeners()
    }

    private fun setupRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        statusView = multipleStatusView
    }

    private fun setupListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                this@DocSubjectListActivity.finish()
            }

            override fun onRightClick() {
            }
        })
        // The listener wraps the activity in a weak reference, so this registration alone does not
        // keep the screen alive.
        downloadManager.addListener(DocDownloadListener(this))
    }

    override fun loadData() {
        if (isDocListMode) {
            mPresenter.loadDocListForChapter(chapterChildID)
        } else mPresenter.loadDocList(chapterID, courseID)
    }

    private val isDocListMode
        get() = action != null && action == PageType.DOC_LIST
    /**
     * Counts records that are not complete. The title comes from the first such record, but the
     * chapter ids come from the last one, because each match overwrites them. Example: incomplete
     * records A then B give count 2, A's title, and B's ids. These locals shadow the properties,
     * so the click passes the record's ids rather than this page's.
     */
    private fun updateDownloadHeader() {
        // Nothing is shown until a status load has stored fileInfos.
        val fileInfos = this.fileInfos ?: return
        var chapterID = "0";
        var chapterChildID = "-1"
        var title = ""
        var count = 0
        fileInfos.forEach { f ->
            if (!f.isComplete) {
                ++count
                chapterID = f.chapterID
                chapterChildID = f.chapterChildID
                if (title.isEmpty()) title = f.fileTitle
            }
        }
        // With no unfinished downloads the header is hidden.
        if (count > 0) {
            tv_download_count.text = "$count"
            tv_download_content.text = title
            lv_download_title.visibility = View.VISIBLE
            lv_download_title.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(
                        this@DocSubjectListActivity,
                        DownloadDoneActivity::class.java
                    )
                    intent.putExtra("course_id", courseID)
                    intent.putExtra("chapter_id", chapterID)
                    intent.putExtra("chapter_child_id", chapterChildID)
                    intent.putExtra("fileType", StudyFileInfoBean.DOC)
                    intent.putExtra("action", PageType.DOWNLOAD_ING)
                    startIntent(intent)
                }
            })
        } else {
            lv_download_title.visibility = View.GONE
        }
    }

    override fun onDocs(dataList: ArrayList<DocListBean.DataBean>) {
        if (dataList.size > 0) {
            // The course params are built only on the first result when no bean came in the
            // intent. The label is "【title】sub_title", or just "【title】" when sub_title is null;
            // for example, title "Ch1" and sub_title "Intro" give "【Ch1】Intro".
            if (currentData == null) {
                currentData = dataList.get(0)
                if (currentData?.sub_title != null) currentData?.setCourseParam(
                    courseID,
                    courseName,
                    courseThumb,
                    chapterID,
                    chapterName,
                    chapterChildID,
                    "【" + (currentData?.title) + "】" + (currentData?.sub_title)
                )
                else currentData?.setCourseParam(
                    courseID,
                    courseName,
                    courseThumb,
                    chapterID,
                    chapterName,
                    chapterChildID,
                    "【" + (currentData?.title) + "】"
                )
            }
            // The adapter must be attached before loadDownloadStatus fills it, and
            // loadDownloadStatus relies on currentData.courseParam being set above.
            setupAdapterIfNeeded()
            loadDownloadStatus(dataList)
            statusView?.showContent()
        } else onDocsEmpty()
    }

    private fun setupAdapterIfNeeded() {
        // Listeners are installed and the adapter attached only once, so later onDocs calls reuse
        // them.
        if (mRecyclerView.adapter == null) {
            mResultAdapter.setPositionListener(object : IndexListener {
                override fun onIndexSelected(position: Int) {
                    mRecyclerView.scrollToPosition(position)
                }
            })
            mResultAdapter.setItemListener(object : DocListAdapter.DocItemListener {
                override fun onOpenClick(data: DocListBean.DataBean) {
                    val path = data.localPath
                    // A path needs a dot, taken as an extension, before it is opened.
                    // FileUtils.isOtherFileType decides whether ZipFileActivity or WPSFileActivity
                    // receives it.
                    if (path != null && path.contains(".")) {
                        if (!FileUtils.isOtherFileType(path)) {
                            val intent =
                                Intent(this@DocSubjectListActivity, WPSFileActivity::class.java)
                            intent.putExtra("localPath", path)
                            intent.putExtra("title", data.title)
                            startIntent(intent)
                        } else {
                            val intent =
                                Intent(this@DocSubjectListActivity, ZipFileActivity::class.java)
                            intent.putExtra("title", data.title)
                            intent.putExtra("localPath", path)
                            startIntent(intent)
                        }
                    } else showMessage("文件路径异常", CommonCodes.ERROR)
                }

                override fun onPptClick(data: DocListBean.DataBean) {
                    val intent = Intent(this@DocSubjectListActivity, DocDetailActivity::class.java)
                    intent.putExtra("chapter_id", data.chapter_id)
                    startIntent(intent)
                }

                // Opens a nested list for this item. An empty chapter_id becomes "0", the same
                // default as chapterChildID. The bean travels with its course params set, so the
                // child screen's bindViews fills currentData and its onDocs skips rebuilding them.
                override fun onItemClick(data: DocListBean.DataBean) {
                    val intent = Intent(
                        this@DocSubjectListActivity,
                        DocSubjectListActivity::class.java
                    )
                    var tmp2ChapterChild = data.chapter_id
                    if (tmp2ChapterChild == "") tmp2ChapterChild = "0"
                    if (data.sub_title != null) data.setCourseParam(
                        courseID,
                        courseName,
                        courseThumb,
                        chapterID,
                        chapterName,
                        tmp2ChapterChild,
                        "【" + data.title + "】" + data.sub_title
                    )
                    else data.setCourseParam(
                        courseID,
                        courseName,
                        courseThumb,
                        chapterID,
                        chapterName,
                        tmp2ChapterChild,
                        "【" + data.title + "】"
                    )
                    intent.putExtra("chapter_child_id", tmp2ChapterChild)
                    intent.putExtra("data_bean", data)
                    intent.putExtra("action", PageType.DOC_LIST)
                    startIntent(intent)
                }

                override fun onDownloadClick(data: DocListBean.DataBean) {
                    // When Wi-Fi is off and App.canDownloadPref is false, a dialog is shown
                    // instead of downloading. Otherwise the info is built from the page's course
                    // params, and the item's own course id and URL then overwrite the matching
                    // fields.
                    if (!NetworkUtils.isWifiConnected(this@DocSubjectListActivity) && !App.canDownloadPref) showDownloadWifiDialog() else {
                        val info = StudyFileInfoBean.buildDownloadInfoByCourseParam(
                            currentData!!.courseParam!!,
                            data.title,
                            data.chapter_id,
                            2,
                            0L,
                            5
                        )
                        info.courseID = data.course_id
                        info.url = data.download_url
                        downloadManager.download(info)
                    }
                }
            })
            mRecyclerView.adapter = mResultAdapter
        }
    }

    /**
     * Last download records loaded for this chapter; it stays null until the first load returns
     * and is read by updateDownloadHeader.
     */
    private var fileInfos: List<StudyFileInfoBean>? = null
    /**
     * The records arrive through the callback. Rows are then replaced with the list plus their
     * statuses, and the header is refreshed only in doc-list mode.
     */
    private fun loadDownloadStatus(dataList: ArrayList<DocListBean.DataBean>) {
        downloadDataProvider.loadByChapter(
            currentData!!.courseParam!!.chapterID,
            currentData!!.courseParam!!.chapterChildID,
            object : ListLoadedListener {
                override fun onListLoaded(list: List<StudyFileInfoBean>) {
                    fileInfos = list
                    if (isDocListMode) updateDownloadHeader()
                    mResultAdapter.setItemsWithStatus(dataList, fileInfos)
                }
            })
    }

    override fun onDocsEmpty() {
        statusView?.showEmpty()
    }

    /**
     * Runs on the main thread. It only sets a flag, so the reload waits until the screen starts
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is FileParams) {
            // just need to refresh the status
            pendingRefresh = true
        }
    }

    override fun onStart() {
        //the file params has changed, reload the download status
        if (pendingRefresh) {
            pendingRefresh = false
            // Skipped when no course params exist yet, since the lookup needs their chapter ids.
            if (currentData != null && currentData!!.courseParam != null) {
                downloadDataProvider.loadByChapter(
                    currentData!!.courseParam!!.chapterID,
                    currentData!!.courseParam!!.chapterChildID,
                    object : ListLoadedListener {
                        override fun onListLoaded(list: List<StudyFileInfoBean>) {
                            fileInfos = list
                            // need to update the head
                            if (isDocListMode) updateDownloadHeader()
                            // Unlike the first load, this updates the statuses of the rows already
                            // present instead of setting the items again.
                            mResultAdapter.applyDownloadStatus(fileInfos)
                        }
                    })
            }
        }
        super.onStart()
    }

    /**
     * Forwards download events to the adapter through a weak reference; events that arrive after
     * the activity is gone are dropped.
     */
    private class DocDownloadListener(activity: DocSubjectListActivity) :
        DownloadStateListener {

        /**
         * A waiting download marks its row through markDownloaded, matched by course id and file
         * id, with the local path passed along.
         */
        override fun onWait(info: StudyFileInfoBean) {
            activityRef.get()?.mResultAdapter?.markDownloaded(
                info.courseID,
                info.fileID,
                info.localPath
            )
        }

        override fun onStart3(info: StudyFileInfoBean?) {
        }

        override fun onPause(info: StudyFileInfoBean) {
            // Same matching as onWait, but the row is marked paused.
            activityRef.get()?.mResultAdapter?.markDownloadPaused(
                info.courseID,
                info.fileID,
                info.localPath
            )
        }

        override fun onComplete(info: StudyFileInfoBean?) {
        }

        override fun onFailed(info: StudyFileInfoBean?, code: ErrorCode, msg: String, tid: String?) {
            // Only this error code produces a message; other failures are ignored here.
            if (code.value == ErrorCode.ERROR_SERVER_POP_UNKNOWN.value) //下载路径异常
                activityRef.get()?.showMessage("下载路径异常", CommonCodes.ERROR)
        }

        override fun onProgressChanged(bean: StudyFileInfoBean?, percent: Int) {
        }

        override fun onStop(bean: StudyFileInfoBean?) {
        }

        override fun onPrepare(bean: StudyFileInfoBean?) {
        }

        override fun onListReady(datas: List<StudyFileInfoBean>?) {
        }

        override fun onDelete(bean: StudyFileInfoBean?) {
        }

        /**
         * Declared last, but it is still assigned during construction, before the manager can call
         * any callback.
         */
        private val activityRef: WeakReference<DocSubjectListActivity> = WeakReference(activity)
    }
}
