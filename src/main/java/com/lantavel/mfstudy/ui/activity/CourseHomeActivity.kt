/*
 * Shows a course chapter page with several parts: a RecyclerView of chapter content filled through
 * CoursePresenter, a title bar that fades in as the list scrolls, an advert image and a dialog for
 * switching chapters. loadData seeds selectedChapterId from the launch intent. It then asks the
 * presenter for subject titles and adverts and, when a chapter is known, for chapter detail and
 * exam time. The presenter answers through the CourseDetailCallback methods, which feed the
 * adapter. selectedChapterId is the shared state: each chapter detail replaces it, and it is used
 * to filter completed downloads and to build the extras for screens opened from adapter clicks. A
 * progress event marks the page stale, so onStart reloads the chapter detail.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CourseDetailCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.CourseProgressParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.BitmapUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_glide.roundCorner
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.ExamTimeBean
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean
import com.lantavel.mfstudy.net.download.DownloadVideoProvider
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.CoursePresenter
import com.lantavel.mfstudy.ui.adapter.CourseHomeAdapter
import com.lantavel.mfstudy.ui.adapter.IndexListener
import com.lantavel.mfstudy.ui.widget.ChapterPickerDialog
import com.lantavel.mfstudy.ui.widget.CustomTextView
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CourseHomeActivity : BaseActivity(), CourseDetailCallback.Callback {

    override fun getLayoutId() = R.layout.activity_course_home

    /**
     * Runs on the main thread. A CourseProgressParams event only sets needsReload, and the reload
     * waits until the next onStart, so progress changed on another screen is picked up when the
     * user returns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is CourseProgressParams) {
            needsReload = true
        }
    }

    /**
     * Registers this activity as the presenter's view, then builds the list and the click
     * handlers.
     */
    override fun initViews() {
        presenterDelegate.setView(this)
        titleLayout = findViewById(R.id.lv_title)
        setupRecyclerView()
        bindClickListeners()
    }

    // ========== setupRecyclerView ==========

    private fun setupRecyclerView() {
        val mRecyclerView: RecyclerView = findViewById(R.id.mRecyclerView)
        // updateTitleAlpha reads this same manager instance to find the first visible row, so it
        // must be the one attached here.
        mRecyclerView.layoutManager = managerDelegate
        findViewById<View>(R.id.mRecyclerView).setBackgroundResource(R.color.bgColor)
        findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(scrollListenerDelegate)

        // A jump with scrollToPosition is not a tracked pixel distance, so the running offset
        // restarts at zero after each jump.
        resultAdapterDelegate.setScrollListener(object : IndexListener {
            override fun onIndexSelected(index: Int) {
                findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(index)
                scrollListenerDelegate.setScrollOffset(0f)
            }
        })

        resultAdapterDelegate.setActionListener(object : CourseHomeAdapter.CourseActionListener {
            // Opens the document list with the chapter title and thumbnail from the last loaded
            // detail. A null or empty chapter id is sent as "0".
            override fun onDownloadClick(courseId: String?, chapterId: String?) {
                val activity = Intent(this@CourseHomeActivity, DocSubjectListActivity::class.java)
                activity.putExtra("course_id", courseId)
                activity.putExtra("course_name", courseNameDelegate)
                activity.putExtra("course_thumb", courseThumb)
                if (null != chapterId && "" != chapterId) {
                    activity.putExtra("chapter_id", chapterId)
                } else {
                    activity.putExtra("chapter_id", "0")
                }
                activity.putExtra("title", chapterTitle)
                startIntent(activity)
            }

            // The picker is offered only when more than one subject title has loaded; otherwise a
            // toast is shown. The chapterID argument is not used.
            override fun onTitleAreaClick(chapterID: String) {
                if (subjectTitles != null && subjectTitles!!.size > 1) {
                    showChapterPickerDialog()
                } else {
                    showToast("目前没有可切换的课程")
                }
            }

            // course_type follows the chapter id. A non-empty id is sent with type "2", and a null
            // or empty one becomes chapter "0" with type "1".
            override fun onQuestionClick(courseId: String?, chapterId: String?) {
                val activity = Intent(this@CourseHomeActivity, ExeriseListActivity::class.java)
                activity.putExtra("course_id", courseId)
                if (null != chapterId && "" != chapterId) {
                    activity.putExtra("chapter_id", chapterId)
                    activity.putExtra("course_type", "2")
                } else {
                    activity.putExtra("chapter_id", "0")
                    activity.putExtra("course_type", "1")
                }
                startIntent(activity)
            }

            override fun onModeExamClick(courseId: String?, id: String?, title: String?) {
                val activity = Intent(this@CourseHomeActivity, ExeriseChildListActivity::class.java)
                activity.putExtra("course_id", courseId)
                activity.putExtra("id", id)
                activity.putExtra("title", title)
                startIntent(activity)
            }

            override fun onEnterGroupClick(courseId: String?, chapterId: String?) {
                val activity = Intent(this@CourseHomeActivity, EnterGroupActivity::class.java)
                activity.putExtra("course_id", courseId)
                if (null != chapterId && "" != chapterId) {
                    activity.putExtra("chapter_id", chapterId)
                } else {
                    activity.putExtra("chapter_id", "0")
                }
                startIntent(activity)
            }

            // Only items flagged isVideo open the player. The CourseParam carries the current
            // chapter, or "0" when selectedChapterId is "" or "0". For example, "15" is passed as
            // "15" and "" is passed as "0".
            override fun onReplayClick(video: CourseDetailBean.VideoItem, chapterChildID: String, chapterChildName: String) {
                if (video.isVideo) {
                    val intent = Intent(this@CourseHomeActivity, VideoActivity::class.java)
                    val paramsData: CourseDetailBean.CourseParam
                    if (selectedChapterId != "" && selectedChapterId != "0") {
                        paramsData = CourseDetailBean.CourseParam(courseIdDelegate, courseNameDelegate, courseThumb, selectedChapterId,
                            chapterTitle, chapterChildID, chapterChildName)
                    } else {
                        paramsData = CourseDetailBean.CourseParam(courseIdDelegate, courseNameDelegate, courseThumb, "0", chapterTitle,
                                chapterChildID, chapterChildName)
                    }
                    intent.putExtra("video_id", video.id)
                    intent.putExtra("data_bean", paramsData)
                    startIntent(intent)
                } else {
                    showMessage("目前不支持该视频的播放", CommonCodes.WARNING)
                }
            }

            // Live items pass their own id as the chapter_id extra and are started with
            // startActivity rather than startIntent.
            override fun onLiveVideoClick(video: CourseDetailBean.VideoItem) {
                if (video.isLiveVideo) {
                    val intent = Intent(this@CourseHomeActivity, LiveVideoActivity::class.java)
                    intent.putExtra("chapter_id", video.id)
                    intent.putExtra("course_id", courseIdDelegate)
                    startActivity(intent)
                } else {
                    showMessage("目前不支持该视频的播放", CommonCodes.WARNING)
                }
            }

            // work_id and course_id are set only when non-null, leaving the QuestionParams
            // defaults otherwise. The chapter id is always set.
            override fun onHomeworkClick(workId: String?, courseId: String?, chapterID: String) {
                val intent = Intent(this@CourseHomeActivity, QuestionActivity::class.java)
                intent.putExtra("action", PageType.HOME_WORK)
                val paramsData = QuestionsBean.QuestionParams()
                if (workId != null) paramsData.work_id = workId
                if (courseId != null) paramsData.course_id = courseId
                paramsData.course_chapter_id = chapterID
                intent.putExtra("data_bean", paramsData)
                startIntent(intent)
            }
        })

        // Sets the spinner colors for pull-to-refresh, which reruns loadData.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            Color.parseColor("#FADC1E"),
            Color.parseColor("#FE4C4B"),
            Color.parseColor("#333333")
        )
        // The adapter is attached after its listeners are in place.
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = resultAdapterDelegate
    }

    // ========== updateTitleAlpha ==========

    private fun updateTitleAlpha(offset: Float) {
        // Fades the title bar in over the header row. While row 0 is first visible, alpha is the
        // offset divided by the header height: an offset of 150 over a 300-pixel header gives 0.5,
        // and at an offset of 0 or below the bar stays hidden. Once row 0 has scrolled off, the
        // bar is fully opaque.
        val firstVisibleItem = managerDelegate.findFirstVisibleItemPosition()
        val headView: View?
        if (firstVisibleItem == 0) {
            findViewById<LinearLayout>(R.id.lv_title).visibility = View.GONE
            // The header view comes from the layout manager, so this relies on row 0 being laid
            // out whenever it is the first visible position.
            headView = managerDelegate.findViewByPosition(firstVisibleItem)
            val topHeight = headView!!.height
            if (offset > 0) {
                findViewById<LinearLayout>(R.id.lv_title).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lv_title).alpha = offset / topHeight
            }
        } else {
            findViewById<LinearLayout>(R.id.lv_title).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.lv_title).alpha = 1f
        }
    }

    // ========== bindClickListeners ==========

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Tapping the title bar follows the same rule as the adapter's title-area click.
        findViewById<LinearLayout>(R.id.lv_title).setOnClickListener {
            if (subjectTitles != null && subjectTitles!!.size > 1) {
                showChapterPickerDialog()
            } else {
                showToast("目前没有可切换的课程")
            }
        }

        // The spinner started here is stopped by hideRefreshing in the advert and course-detail
        // callbacks.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData()
        }
    }

    // ========== loadData ==========

    private fun hideRefreshing() {
        // Stops the pull-to-refresh spinner. Whichever of the advert or course-detail callbacks
        // arrives first ends it.
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
    }

    override fun loadData() {
        // The intent's chapter id is used only while no chapter is selected, so a later refresh
        // keeps a chapter picked since. An empty id or "-1" means no chapter: detail is skipped
        // here, and onSubjectTitles selects the first title's chapter.
        val chapterId = chapterIdDelegate
        if (("" == selectedChapterId) && (null != chapterId)) {
            selectedChapterId = chapterId
        }
        if (!TextUtils.isEmpty(selectedChapterId) && selectedChapterId != "-1") {
            fetchChapterData(selectedChapterId)
        }
        // Subject titles and adverts are requested on every load, whatever the chapter state.
        presenterDelegate.loadSubjectTitles(courseIdDelegate)
        presenterDelegate.loadAdvert("2", courseIdDelegate)
    }

    /**
     * Loads the given chapter with true as the third argument, along with the course's exam time.
     * selectedChapterId is not changed here; onCourseDetail sets it when the detail arrives.
     */
    private fun fetchChapterData(chapterId: String) {
        presenterDelegate.loadChapterDetail(chapterId, courseIdDelegate, true)
        presenterDelegate.loadExamTime(courseIdDelegate)
    }

    // ========== CourseDetailCallback.Callback ==========

    override fun onAdverts(dataList: ArrayList<AdvertBean.AdvertItemBean>) {
        // Only the first advert is used. It is hidden when the list is empty or when that advert
        // lacks a link or its content, which is the image loaded below.
        hideRefreshing()

        if (dataList.size <= 0 || TextUtils.isEmpty(dataList[0].link) || TextUtils.isEmpty(dataList[0].content)) {
            findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
            return
        }

        // The loaded drawable is turned into a bitmap before display, and tapping it opens the
        // advert link.
        ImageLoader.with(this)
            .load(dataList[0].content)
            .roundCorner()
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    val bitmap = BitmapUtils.drawableToBitmap(resource)
                    findViewById<ImageView>(R.id.iv_advert).setImageBitmap(bitmap)
                    findViewById<ImageView>(R.id.iv_advert).setOnClickListener {
                        dataList[0].link?.let { link ->
                            openWebPage(link)
                        }
                    }
                    findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
                }

                // Hides the advert when the target gets no image.
                override fun onLoadCleared(drawable: Drawable?) {
                    findViewById<ImageView>(R.id.iv_advert).visibility = View.GONE
                }
            })
        findViewById<ImageView>(R.id.iv_advert).visibility = View.VISIBLE
    }

    /**
     * Title and id are taken only when chapter_info has a title. The id then becomes
     * selectedChapterId, which filters downloads and is sent to the player.
     */
    override fun onCourseDetail(info: CourseDetailBean.DataBean) {
        hideRefreshing()

        if (info.chapter_info != null && info.chapter_info.title != null) {
            chapterTitle = info.chapter_info.title.toString()
            selectedChapterId = info.chapter_info.id
            findViewById<CustomTextView>(R.id.tv_title).text = chapterTitle
        }
        if (null != info.chapter_info?.course_thumb) {
            courseThumb = info.chapter_info.course_thumb!!
        }

        // Rebinding is followed by a jump to the top and an offset reset, so the title alpha
        // restarts from the header.
        resultAdapterDelegate.bindCourse(courseNameDelegate, info)
        findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(0)
        scrollListenerDelegate.setScrollOffset(0f)
        // Downloads are refiltered after each bind because the filter uses the chapter id just
        // set.
        loadCompletedFiles()
    }

    /**
     * The refresh path only updates progress and downloaded files; the title and the selected
     * chapter stay as they are.
     */
    override fun onCourseDetailRefresh(info: CourseDetailBean.DataBean) {
        resultAdapterDelegate.updateProgress(info)
        loadCompletedFiles()
    }

    /**
     * Keeps only complete files whose chapterID equals selectedChapterId. The comparison reads
     * selectedChapterId when the list arrives, not when the request was made.
     */
    private fun loadCompletedFiles() {
        downloadProviderDelegate.loadAll(object : ListLoadedListener {
            override fun onListLoaded(files: MutableList<StudyFileInfoBean>) {
                val fileList = ArrayList<StudyFileInfoBean>()
                for (info in files) {
                    if (null != info.chapterID && info.chapterID == selectedChapterId
                            && info.isComplete) {
                        fileList.add(info)
                    }
                }
                resultAdapterDelegate.setDownloadFiles(fileList)
            }
        })
    }

    /**
     * The exam time goes straight to the adapter.
     */
    override fun onExamTime(examTime: ExamTimeBean.DataBean) {
        resultAdapterDelegate.setExamTime(examTime)
    }

    /**
     * Stores the titles for the picker. If no chapter is selected yet (empty or "-1"), the first
     * title's chapter is chosen and loaded. With an empty list or a null chapter_id, nothing is
     * loaded.
     */
    override fun onSubjectTitles(titles: ArrayList<SubjectTitleBean.DataBean>) {
        this.subjectTitles = titles
        if ((TextUtils.isEmpty(selectedChapterId) || selectedChapterId == "-1") && titles.size > 0) {
            val chapterId = titles[0].chapter_id
            if (chapterId != null) {
                selectedChapterId = chapterId
                fetchChapterData(selectedChapterId)
            }
        }
    }

    // ========== showChapterPickerDialog ==========

    private fun showChapterPickerDialog() {
        // Builds id/name pairs from the loaded titles; both callers first check that there is more
        // than one. Choosing the current chapter does nothing. Another chapter is fetched, and
        // selectedChapterId changes only when its detail returns.
        val tempSubjectItems = ArrayList<IDNameBean>()
        for (dataBean in subjectTitles!!) {
            val idName = IDNameBean(dataBean.chapter_id!!, dataBean.title!!)
            tempSubjectItems.add(idName)
        }
        val nameDialog = ChapterPickerDialog(this, tempSubjectItems, selectedChapterId,
            getString(R.string.change_chapter), object : ChapterPickerDialog.OnChapterSelectedListener {
                override fun onChapterSelected(idName: IDNameBean) {
                    if (selectedChapterId != idName.id) {
                        fetchChapterData(idName.id)
                    }
                }
            })
        // A tap outside the dialog cancels it without selecting anything.
        nameDialog.setCanceledOnTouchOutside(true)
        nameDialog.show()
    }

    /**
     * Consumes needsReload once. It reloads the current chapter with false as the third argument,
     * unlike the true used by fetchChapterData, and does not request the exam time.
     */
    override fun onStart() {
        super.onStart()
        if (needsReload) {
            needsReload = false
            presenterDelegate.loadChapterDetail(selectedChapterId, courseIdDelegate, false)
        }
    }

    /**
     * Views are looked up in initViews, so nothing is bound here.
     */
    override fun bindViews() {
    }

    // ========== Fields with lazy ==========

    private val downloadProviderDelegate: DownloadVideoProvider by lazy {
        // Takes the instance from getInstance, built with the application context.
        DownloadVideoProvider.getInstance(applicationContext)
    }

    /**
     * Intent extras are read once, on first use. course_id must be present because the !! throws
     * otherwise; a missing course_name becomes empty.
     */
    private val chapterIdDelegate: String? by lazy { intent.getStringExtra("chapter_id") }
    private val courseIdDelegate: String by lazy { intent.getStringExtra("course_id")!! }
    private val courseNameDelegate: String by lazy { intent.getStringExtra("course_name") ?: "" }

    /**
     * These are created on first access, which happens in setupRecyclerView and initViews.
     */
    private val managerDelegate: LinearLayoutManager by lazy { LinearLayoutManager(this) }
    private val scrollListenerDelegate: MyOnScrollListener by lazy { MyOnScrollListener(this) }
    private val resultAdapterDelegate: CourseHomeAdapter by lazy { CourseHomeAdapter(this) }
    private val presenterDelegate: CoursePresenter by lazy { CoursePresenter() }

    // ========== Fields ==========

    private var titleLayout: LinearLayout? = null
    private var subjectTitles: ArrayList<SubjectTitleBean.DataBean>? = null
    /**
     * Set by progress events and cleared by onStart after one reload.
     */
    private var needsReload = false

    private var chapterTitle = ""
    /**
     * Empty until seeded from the intent, the first subject title or a chapter detail. "-1" is
     * also treated as no selection.
     */
    private var selectedChapterId = ""
    private var courseThumb = ""

    // ========== Inner class ==========

    private class MyOnScrollListener(activity: CourseHomeActivity) : RecyclerView.OnScrollListener() {
        /**
         * Running sum of vertical scroll deltas since the last reset. For example, 100 down then
         * 40 up leaves 60.
         */
        private var scrollOffset: Float = 0f
        /**
         * Holds the activity weakly, so the listener does not keep it reachable.
         */
        private val activityRef: WeakReference<CourseHomeActivity> = WeakReference(activity)

        fun setScrollOffset(changes: Float) {
            this.scrollOffset = changes
        }

        /**
         * Each scroll event adds dy and refreshes the title alpha, which is skipped if the
         * activity is no longer reachable.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            scrollOffset += dy.toFloat()
            val activity = activityRef.get()
            activity?.updateTitleAlpha(scrollOffset)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }
    }
}
