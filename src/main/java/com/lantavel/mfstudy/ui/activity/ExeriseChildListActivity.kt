/*
 * Lists the child exercises under one course entry. loadData asks the presenter for them, and the
 * callbacks fill the adapter or switch the status view to empty. Taps on list items build
 * QuestionParams and open QuestionActivity, or open a report detail screen. Any ExtraConstants
 * event received through EventBus marks the list stale, and the next onStart reloads it.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ExerciseChildListCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.ExtraConstants
import com.lantavel.mfstudy.model.bean.ExerciseChildListBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.ExercisePresenter3
import com.lantavel.mfstudy.ui.adapter.ExeriseChildListAdapter
import com.lantavel.mfstudy.ui.adapter.IndexListener
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExeriseChildListActivity : BaseActivity(), ExerciseChildListCallback.Callback {

    override fun bindViews() {
    }

    /**
     * Falls back to "-1" when the extra is missing. It is sent to the presenter together with
     * courseID.
     */
    private val id by lazy {
        intent.getStringExtra("id") ?: "-1"
    }
    private val courseID by lazy {
        intent.getStringExtra("course_id") ?: "-1"
    }
    /**
     * An empty or missing extra becomes null, so an empty string is never copied into
     * QuestionParams.classify_id.
     */
    private val classifyID by lazy {
        if (intent.getStringExtra("classify_id") == null || intent.getStringExtra("classify_id") == "") null else intent.getStringExtra(
            "classify_id"
        )
    }
    private val title by lazy {
        intent.getStringExtra("title")
    }
    private val mPresenter by lazy {
        ExercisePresenter3()
    }
    private val mResultAdapter by lazy {
        // All three actions start a new screen through startIntent. Practice and open go to
        // QuestionActivity in exercise mode, and reset goes to the report.
        ExeriseChildListAdapter(this, object : ExeriseChildListAdapter.ExerciseActionListener {
            override fun onStartPractice(data: ExerciseChildListBean.ExerciseChildItemBean) {
                val intent = Intent(this@ExeriseChildListActivity, QuestionActivity::class.java)
                intent.putExtra("action", PageType.EXERISE)
                val params = QuestionsBean.QuestionParams()
                params.course_id = data.course_id
                // The !! throws a NullPointerException unless logic_content, its data and its
                // params are all non-null, so starting practice needs that whole chain.
                params.chapter_id = data.logic_content?.data?.params?.chapter_id!!
                params.cid = data.logic_content.data.params.cid
                params.rule_tag = data.logic_content.temp_type
                params.classify_id = classifyID
                intent.putExtra("data_bean", params)
                startIntent(intent)
            }

            override fun onOpen(data: ExerciseChildListBean.ExerciseChildItemBean, isTest: Boolean) {
                val intent = Intent(this@ExeriseChildListActivity, QuestionActivity::class.java)
                intent.putExtra("action", PageType.EXERISE)
                val params = QuestionsBean.QuestionParams()
                params.course_id = data.course_id
                // Opening an item sends its test ID and the is_test flag, where practice sends a
                // chapter ID. Here cid is read from data, not from params.
                params.is_test = isTest
                params.test_id = data.logic_content?.data?.test_id!!
                params.cid = data.logic_content.data.cid
                params.rule_tag = data.logic_content.temp_type
                params.classify_id = classifyID
                intent.putExtra("data_bean", params)
                startIntent(intent)
            }

            override fun onReset(data: ExerciseChildListBean.ExerciseChildItemBean) {
                // This action opens the report for the item's test ID, and a tap on an item
                // without a test ID does nothing.
                val reportId = data.logic_content?.data?.test_id
                if (reportId != null) {
                    val intent =
                        Intent(this@ExeriseChildListActivity, ExeriseReportDetailActivity::class.java)
                    intent.putExtra("test_id", reportId)
                    startIntent(intent)
                }


            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_simple_listview
    }

    override fun initViews() {
        mPresenter.setView(this)
        // The title extra has no default, so without it the layout's own title stays.
        if (title != null)
            findViewById<TitleBarView>(R.id.title_bar).setTitle(title)
        setupRecyclerView()
        setupTitleBar()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter reports an index, and the list scrolls to bring that row into view.
        mResultAdapter.setPositionListener(object : IndexListener {
            override fun onIndexSelected(index: Int) {
                findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(index)
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mResultAdapter
        // Registers the status view that onExerciseChildren and onExerciseEmpty later switch
        // between content and empty.
        setStatusView(findViewById<MultipleStatusView>(R.id.multipleStatusView))
    }

    private fun setupTitleBar() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object :
            TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }

        })

    }

    /**
     * setItems is handed the whole list returned by the presenter.
     */
    override fun onExerciseChildren(dataList: ArrayList<ExerciseChildListBean.ExerciseChildItemBean>) {
        mResultAdapter.setItems(dataList)
        if (getStatusView() != null)
            getStatusView()?.showContent()
    }

    override fun onExerciseEmpty() {
        if (getStatusView() != null)
            getStatusView()?.showEmpty()
    }

    override fun loadData() {
        mPresenter.loadExercises(courseID, id)

    }

    /**
     * Set by eventBusHandle and cleared by onStart. This lets several events received while the
     * screen is hidden cause only one reload.
     */
    private var shouldReload = false

    override fun onStart() {
        super.onStart()
        // The flag is cleared before loadData, so a single event causes one reload.
        if (shouldReload) {
            shouldReload = false
            loadData()
        }
    }

    /**
     * Runs on the main thread. It only marks the list stale, and the reload itself waits for the
     * next onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is ExtraConstants)
            shouldReload = true
    }

}
