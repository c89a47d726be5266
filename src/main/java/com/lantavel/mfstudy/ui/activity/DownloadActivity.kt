/*
 * Shows one course's cached study files, grouped by chapter and sub-chapter, with one tab per file
 * type, a chapter picker, a bar for unfinished downloads and a disk-usage line. loadData and the
 * tab listener ask DownloadPresenter2 for files, and the presenter answers through onStudyFiles.
 * That callback builds the chapter map, chooses chapterId and calls refreshCategory, which
 * refreshes the download bar, the sub-chapter rows and the content or empty view. A FileParams
 * event only sets needsRefresh, and the next onStart refetches. Tapping a row or the download bar
 * opens DownloadDoneActivity with course, chapter, file type and a PageType action.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.StudyFileListCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.FileParams
import com.lantavel.mfstudy.library_common.util.CacheUtils
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.net.download.entity.DownloadSubjectBean
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.DownloadPresenter2
import com.lantavel.mfstudy.ui.adapter.DownloadSubjectAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.ChapterPickerDialog
import com.lantavel.mfstudy.ui.widget.TitleBarView
import java.io.File
import kotlinx.android.synthetic.main.activity_my_download.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 缓存部分内容页面
 */
@SuppressLint("UseSparseArrays")
class DownloadActivity : BaseActivity(), StudyFileListCallback.Callback {

    /**
     * Falls back to "-1" when the extra is missing. It is read once on first access and then sent
     * with every presenter load and every DownloadDoneActivity intent.
     */
    private val courseID: String by lazy {
        intent.getStringExtra("course_id") ?: "-1"
    }

    private val mPresenter: DownloadPresenter2 by lazy {
        DownloadPresenter2(this)
    }

    /**
     * Maps chapterID to (chapterChildID to that sub-chapter's files in arrival order). It is
     * assigned only in onStudyFiles, and refreshCategory runs only after that assignment, so it is
     * never read uninitialised.
     */
    private lateinit var map: HashMap<String, HashMap<String, ArrayList<StudyFileInfoBean>>>

    /**
     * Null until the first onStudyFiles call. refreshDownloadBar and updateStatusView both check
     * it before use.
     */
    private var fileList: List<StudyFileInfoBean>? = null

    /**
     * The count of unfinished files in the selected chapter, recomputed by refreshDownloadBar.
     * When it is positive the list shows content even if no sub-chapter has a finished file.
     */
    private var downloadCount: Int = 0

    private val chapterList = ArrayList<IDNameBean>()

    private val subjectList = ArrayList<DownloadSubjectBean>()

    /**
     * "-1" means no chapter is selected, and refreshCategory then clears the label and shows the
     * empty state.
     */
    private var chapterId: String = "-1"

    /**
     * The adapter is built on this same subjectList instance, so rows change by clearing and
     * refilling that list and then calling notifyDataSetChanged.
     */
    private val mResultAdapter: DownloadSubjectAdapter by lazy {
        DownloadSubjectAdapter(this@DownloadActivity, subjectList, R.layout.item_download)
    }

    private var fileType: Int = 1

    private var needsRefresh = false

    override fun getLayoutId(): Int {
        return R.layout.activity_my_download
    }


    override fun bindViews() {
        // Only 2 selects the pdf tab. Any other value shows the video tab, but fileType keeps the
        // raw value until the user switches tabs, and loadData sends that raw value.
        fileType = intent.getIntExtra("fileType", 1)
        if (fileType == 2) {
            rg_tab.check(R.id.rb_pdf)
            rb_video.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            rb_pdf.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        } else {
            rg_tab.check(R.id.rb_video)
            rb_video.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
            rb_pdf.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
    }

    override fun initViews() {
        mPresenter.setView(this)
        // Called here only to fill the disk-usage text. It does not touch the list state.
        onStudyFilesEmpty()
        setupRecyclerView()
        setupListeners()
    }

    private fun setupRecyclerView() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // A row opens DownloadDoneActivity in finished mode for that sub-chapter. data is cast to
        // DownloadSubjectBean, the type subjectList holds.
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(data: Any?, position: Int) {
                val intent = Intent(this@DownloadActivity, DownloadDoneActivity::class.java)
                intent.putExtra("course_id", courseID)
                intent.putExtra("chapter_id", chapterId)
                intent.putExtra("chapter_child_id", (data as DownloadSubjectBean).chapterChildID)
                intent.putExtra("fileType", fileType)
                intent.putExtra("action", PageType.DOWNLOAD_FINISH)
                startIntent(intent)
            }
        })
        mRecyclerView.adapter = mResultAdapter
        // Gives updateStatusView the widget it switches between content and empty.
        statusView = multipleStatusView
    }


    private fun setupListeners() {

        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })

        lv_category.setOnClickListener {
            // The picker opens only with at least two chapters. With zero or one chapter a toast
            // says there is nothing to switch to.
            if (chapterList.size > 1) {
                showChapterPickerDialog()
            } else {
                showToast("目前没有可切换的课程")
            }
        }

        // fileType is set before loadFiles so the presenter loads the newly chosen type. The bold
        // typeface marks the active tab.
        rg_tab.setOnCheckedChangeListener { _, checkedId ->

            when (checkedId) {
                R.id.rb_pdf -> {
                    fileType = 2
                    rb_video.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                    rb_pdf.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    mPresenter.loadFiles(fileType, courseID)
                }
                R.id.rb_video -> {
                    fileType = 1
                    rb_pdf.typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                    rb_video.typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                    mPresenter.loadFiles(fileType, courseID)
                }
            }

        }

        lv_download_title.setOnClickListener {

            // Continues on Wi-Fi, or on other networks when App.canDownloadPref is set; otherwise
            // the Wi-Fi dialog is shown. Unlike a row tap, this sends "-1" as chapter_child_id and
            // PageType.DOWNLOAD_ING.
            if (NetworkUtils.isWifiConnected(this) || App.canDownloadPref) {
                val intent = Intent(this, DownloadDoneActivity::class.java)
                intent.putExtra("course_id", courseID)
                intent.putExtra("chapter_id", chapterId)
                intent.putExtra("chapter_child_id", "-1")
                intent.putExtra("fileType", fileType)
                intent.putExtra("action", PageType.DOWNLOAD_ING)
                startIntent(intent)
            } else {
                showDownloadWifiDialog()
            }
        }
    }

    override fun loadData() {
        mPresenter.loadFiles(fileType, courseID)
    }

    /**
     * Groups files into map in two levels. Example: files f1(A,a1), f2(A,a2), f3(B,b1), f4(A,a1)
     * give {A:{a1:[f1,f4], a2:[f2]}, B:{b1:[f3]}}. chapterList then gets one entry per chapter, in
     * HashMap order, named after that chapter's first file in the list.
     */
    @SuppressLint("UseSparseArrays")
    override fun onStudyFiles(data: List<StudyFileInfoBean>) {
        fileList = data

        if (fileList != null) {
            map = HashMap()
            chapterList.clear()
            for (bean in fileList!!) {
                if (map[bean.chapterID] == null) {
                    val fileList = ArrayList<StudyFileInfoBean>()
                    fileList.add(bean)
                    val chapterChildList = HashMap<String, ArrayList<StudyFileInfoBean>>()
                    chapterChildList[bean.chapterChildID] = fileList
                    map[bean.chapterID] = chapterChildList
                } else {
                    val childMap = map[bean.chapterID]!!
                    if (childMap[bean.chapterChildID] == null) {
                        val fileList = ArrayList<StudyFileInfoBean>()
                        fileList.add(bean)
                        childMap[bean.chapterChildID] = fileList
                    } else {
                        val fileList = childMap[bean.chapterChildID]!!
                        fileList.add(bean)
                        childMap[bean.chapterChildID] = fileList
                    }
                }
            }
            // This local shadows the field. After the loop it holds the key the HashMap iterates
            // last, or "-1" for an empty list, so the default chapter follows hash order, not file
            // order.
            var chapterId = "-1"
            for (entry in map.entries) {
                chapterId = entry.key
                for (bean in fileList!!) {
                    if (chapterId == bean.chapterID) {
                        val idNameBean = IDNameBean(chapterId, bean.chapterName)
                        chapterList.add(idNameBean)
                        break
                    }
                }
            }
            // When the field is "-1" or names a chapter absent from the new map, the field takes
            // the local value; otherwise the current selection is kept.
            if (this.chapterId == "-1" || !map.containsKey(this.chapterId))
                this.chapterId = chapterId
            // Runs even when chapterId stayed "-1" after an empty list, which clears the label and
            // shows the empty view.
            refreshCategory()
        } else {
            updateStatusView()
        }
    }

    /**
     * Adds the sizes of the video and doc folders under the app's external Downloads directory,
     * creating each folder first if it is missing, and shows the total next to CacheUtils'
     * free-space figure.
     */
    override fun onStudyFilesEmpty() {
        val availableSpace = CacheUtils.getAvailableSpace(this@DownloadActivity)
        val videoPath = "${getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath}${File.separator}video"
        val pdfPath = "${getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath}${File.separator}doc"
        val videoFile = File(videoPath)
        val pdfFile = File(pdfPath)
        if (!videoFile.exists()) {
            videoFile.mkdir()
        }
        if (!pdfFile.exists()) {
            pdfFile.mkdir()
        }
        val videoSize = CacheUtils.getFolderSize(videoFile)
        val pdfSize = CacheUtils.getFolderSize(pdfFile)
        val size = videoSize + pdfSize
        val sizeString = CacheUtils.formatSize(size)
        tv_disk.text = "已占用空间${sizeString}，可用空间${availableSpace}"
    }

    private fun refreshCategory() {
        // Runs before buildSubjectList because updateStatusView, reached from there, reads the
        // downloadCount this call recomputes.
        refreshDownloadBar()
        subjectList.clear()
        if (this.chapterId != "-1") {
            val dataList = map[this.chapterId]
            if (dataList != null) {
                // The label comes from the first file of whichever sub-chapter the HashMap yields
                // first.
                if (dataList.entries.iterator().hasNext()) {
                    tv_category.text =
                        dataList.entries.iterator().next().value[0].chapterName
                }
            }

            buildSubjectList()
        } else {
            tv_category.text = ""
            updateStatusView()
        }
    }

    /**
     * Counts the selected chapter's files that are not complete and keeps the first such file's
     * title in list order. Example: files x(done), y(not done), z(not done) give a count of 2 and
     * y's title. A count of zero stops the presenter's polling and hides the bar. A null fileList
     * leaves the bar as it was.
     */
    private fun refreshDownloadBar() {
        downloadCount = 0
        if (fileList != null) {
            var fileTitle = ""
            for (data in fileList!!) {
                if (!data.isComplete && data.chapterID == chapterId) {
                    downloadCount++
                    if ("" == fileTitle) fileTitle = data.fileTitle
                }
            }

            if (downloadCount > 0) {
                mPresenter.isViewAttached()
                tv_download_count.text = "$downloadCount"
                tv_download_content.text = fileTitle
                divider.visibility = View.VISIBLE
                lv_download_title.visibility = View.VISIBLE
            } else {
                mPresenter.stopPolling()
                divider.visibility = View.GONE
                lv_download_title.visibility = View.GONE
            }
        }
    }

    /**
     * Adds one row per sub-chapter that has at least one complete file, carrying that count.
     * Example: three files with two complete give a row with count 2. A sub-chapter whose files
     * are all unfinished gets no row here.
     */
    private fun buildSubjectList() {
        val chapterChildList = map[this.chapterId]

        if (chapterChildList != null) {
            for (entry in chapterChildList.entries) {

                var compCount = 0
                for (data in entry.value) {
                    if (data.isComplete) {
                        compCount++
                    }
                }
                if (entry.value.size > 0 && compCount > 0) {
                    subjectList.add(
                        DownloadSubjectBean(
                            entry.value[0].chapterChildName, entry.value[0].chapterChildID, compCount
                        )
                    )
                }
            }
        }
        updateStatusView()
    }


    private fun updateStatusView() {

        // The adapter is notified only in the content branch. When empty, stale rows stay hidden
        // behind the empty view until the next content refresh.
        if ((fileList != null && downloadCount > 0) || subjectList.size > 0) {
            mResultAdapter.notifyDataSetChanged()
            statusView?.showContent()
        } else {
            statusView?.showEmpty()
        }
    }

    private fun showChapterPickerDialog() {
        // The dialog marks the current chapterId. Choosing the same chapter does nothing. Choosing
        // another rebuilds the view from the existing map without calling the presenter.
        val picker = ChapterPickerDialog(this, chapterList, chapterId, getString(R.string.change_chapter), object : ChapterPickerDialog.OnChapterSelectedListener {
            override fun onChapterSelected(idNameBean: IDNameBean) {
                if (chapterId != idNameBean.id) {
                    chapterId = idNameBean.id
                    refreshCategory()
                }
            }
        })
        picker.setCanceledOnTouchOutside(true)
        picker.show()
    }

    /**
     * Delivered on the main thread. A FileParams event only marks the data stale; the fetch waits
     * for onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        when (event) {
            is FileParams -> {
                needsRefresh = true
            }
        }

    }

    override fun onStart() {
        if (needsRefresh) {
            // The flag is cleared before fetching, so several events before one onStart lead to a
            // single fetch.
            needsRefresh = false
            mPresenter.fetchFiles(fileType, courseID)
        }
        super.onStart()
    }


    override fun onDestroy() {
        // Pairs with the setView call in initViews and runs before super.onDestroy.
        mPresenter.detachView()
        super.onDestroy()
    }

}
