/*
 * Shows one of three personal study lists (favourite questions, wrong questions or asked
 * questions), chosen by the PageType passed in the "action" extra, as courses grouped into
 * subjects. bindViews reads the page type and sets the title, initViews wires the RecyclerView,
 * adapter and presenter, and loadData asks RecordPresenter for records, which come back through
 * showCourseRecords or showEmpty. Tapping a subject either opens QuestionActivity or a comment web
 * page. Any ExtraConstants event on the event bus marks the list as stale, and the next onStart
 * reloads it.
 */
package com.lantavel.mfstudy.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.callback.CourseRecordView
import com.lantavel.mfstudy.event.ExtraConstants
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.model.bean.CourseRecordBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.RecordPresenter
import com.lantavel.mfstudy.ui.adapter.CourseListAdapter
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.SimpleCourseItemView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_mul_status_recyclerview.*
import me.leolin.shortcutbadger.ShortcutBadger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MulStatusRecyclerViewActivity : BaseActivity(), CourseRecordView.View {

    private lateinit var action: PageType

    /**
     * Set by eventBusHandle and cleared in onStart, so each batch of events causes one reload when
     * the activity becomes visible again.
     */
    private var needReload: Boolean = false

    private val mPresenter by lazy { RecordPresenter() }

    /**
     * The adapter and this activity share courseItems. Because the adapter is lazy, courseItems is
     * already initialized when initViews first touches mResultAdapter, even though it is declared
     * below.
     */
    private val mResultAdapter by lazy { CourseListAdapter(this@MulStatusRecyclerViewActivity, courseItems) }

    private val courseItems = ArrayList<CourseRecordBean.CourseItemBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_mul_status_recyclerview
    }

    override fun bindViews() {
        // Throws if the "action" extra is missing or not a PageType; action must be set
        // here before initViews and loadData read it.
        action = intent.getSerializableExtra("action") as PageType
        // There is no else branch, so any other PageType keeps the layout's default title.
        when {
            action == PageType.MY_FAVOURITE -> title_bar.setTitle(getString(R.string.icon_favourite))
            action == PageType.MY_WRONG -> title_bar.setTitle(getString(R.string.icon_wrong))
            action == PageType.MY_COMMENT -> {
                // Opening the question list clears the launcher badge count.
                ShortcutBadger.removeCount(this)
                title_bar.setTitle(getString(R.string.icon_question))
            }
        }
    }

    @SuppressLint("NewApi")
    override fun initViews() {
        mPresenter.setView(this)
        mRecyclerView.layoutManager = LinearLayoutManager(this@MulStatusRecyclerViewActivity)
        mRecyclerView.setBackgroundColor(Color.parseColor("#F9F9F9"))
        val decoMap = HashMap<String, Int>()
        decoMap["top_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt()
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(decoMap))
        mResultAdapter.setClickListener(object : SimpleCourseItemView.SubjectClickListener {
            override fun onSubjectClick(item: CourseRecordBean.SubjectItemBean, courseID: String) {
                if (action == PageType.MY_FAVOURITE) {
                    // A subject opens only when its record count is non-empty and parses above
                    // zero. For example, "0" shows a toast, while "3" opens the subject's
                    // favourites.
                    if (TextUtils.isEmpty(item.recordData?.count) || Integer.parseInt(item.recordData?.count!!) <= 0) {
                        showToast("该目科目下没有收藏的题目")
                    } else {
                        openFavouriteQuestions(item.recordData?.params!!.subject_id)
                    }
                } else if (action == PageType.MY_WRONG) {
                    if (TextUtils.isEmpty(item.recordData?.count) || Integer.parseInt(item.recordData?.count!!) <= 0) {
                        showToast("该目科目下没有错题")
                    } else {
                        openWrongQuestions(item.recordData?.params!!.subject_id)
                    }
                } else if (action == PageType.MY_COMMENT) {
                    if (TextUtils.isEmpty(item.recordData?.count) || Integer.parseInt(item.recordData?.count!!) <= 0) {
                        showToast("该目科目下没有提问")
                    } else {
                        // Asked questions open as a web page rather than in QuestionActivity,
                        // using the course id supplied by the adapter.
                        showResult(courseID, item.recordData?.params!!.subject_id)
                    }
                }
            }
        })
        mRecyclerView.adapter = mResultAdapter
        // statusView is assigned here so that BaseActivity code relying on it can switch this
        // layout's status states.
        statusView = findViewById(R.id.multipleStatusView)
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
    }

    override fun loadData() {
        // The first load passes true, while the reload in onStart passes false.
        mPresenter.loadRecords(action, true)
    }

    override fun showCourseRecords(list: ArrayList<CourseRecordBean.CourseItemBean>) {
        // Records are handed to the adapter's mergeCourses, which works on the shared courseItems
        // list.
        mResultAdapter.mergeCourses(list)
    }

    override fun showEmpty() {
        // This reports the empty result through showMessage and also switches the status view to
        // its empty state.
        showMessage("抱歉，没有找到相匹配的内容", CommonCodes.COMMON_EMPTY_TYPE)
        multipleStatusView?.showEmpty()
    }

    /**
     * 显示收藏的题目
     */
    private fun openFavouriteQuestions(subjectId: String) {
        val intent = Intent(this@MulStatusRecyclerViewActivity, QuestionActivity::class.java)
        // QuestionActivity receives the page type and a QuestionParams that carries only the
        // subject id.
        intent.putExtra("action", PageType.MY_FAVOURITE)
        val dataBean = QuestionsBean.QuestionParams()
        dataBean.subject_id = subjectId
        intent.putExtra("data_bean", dataBean)
        startIntent(intent)
    }

    /**
     * 显示错题
     */
    private fun openWrongQuestions(subjectId: String) {
        val intent = Intent(this@MulStatusRecyclerViewActivity, QuestionActivity::class.java)
        intent.putExtra("action", PageType.MY_WRONG)
        val dataBean = QuestionsBean.QuestionParams()
        dataBean.subject_id = subjectId
        intent.putExtra("data_bean", dataBean)
        startIntent(intent)
    }

    private fun showResult(courseId: String, subjectId: String) {
        ShortcutBadger.removeCount(this)
        // The query is appended by plain concatenation. For example, courseId "12" and subjectId
        // "7" give "<base>?courseID=12&subjectID=7", and the values are not URL-encoded.
        openWebPage(ContentFormatter.getCommentPageUrl(App.appMode) + "?courseID=" + courseId + "&subjectID=" + subjectId)
    }

    override fun onStart() {
        super.onStart()
        // The flag is reset before loading, so later starts without new events do not reload
        // again.
        if (needReload) {
            needReload = false
            mPresenter.loadRecords(action, false)
        }
    }

    /**
     * Runs on the main thread. No reload happens here; it is deferred until the activity is next
     * started, such as when the user returns from QuestionActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        when (event) {
            is ExtraConstants -> {
                needReload = true
            }
        }
    }

}
