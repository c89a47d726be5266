/*
 * Shows an exercise report as a list, loading it through ExerciseReportPresenter by the result id
 * or, failing that, the test id taken from the launching intent. The presenter answers through
 * three callbacks: onReport builds the adapter, onQuestion opens QuestionActivity to review one
 * answer, and onReportSubmitted opens QuestionActivity for a retake and closes this screen.
 * loadData relies on the ids that bindViews copies from the intent, and initViews must register
 * this activity with the presenter before any load. A scroll listener fades the title bar and
 * status bar in over the first item, then shows view_tag once the first two items have scrolled
 * under them.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ExerciseReportCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.model.bean.ExerciseReportDetailBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.ExerciseReportPresenter
import com.lantavel.mfstudy.ui.adapter.ExerciseReportAdapter
import com.lantavel.mfstudy.ui.widget.question_widget.AnswerCardView
import kotlinx.android.synthetic.main.activity_exercise_result.*

class ExeriseReportDetailActivity : BaseActivity(), View.OnClickListener,
        ExerciseReportCallback.Callback {


    // "-1" means no id; loadData skips an id that is "-1" or blank.
    private var resultId = "-1"
    private var testId = "-1"

    // Built on first use; initViews attaches this activity as its view.
    private val mPresenter: ExerciseReportPresenter by lazy { ExerciseReportPresenter() }

    // Assigned only in onReport, so it exists only after a report has arrived.
    private lateinit var mResultAdapter: ExerciseReportAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_exercise_result
    }

    override fun bindViews() {
        // A missing extra leaves the "-1" default in place.
        intent.getStringExtra("result_id")?.let {
            resultId = it
        }
        intent.getStringExtra("test_id")?.let {
            testId = it
        }
    }

    override fun initViews() {
        mPresenter.setView(this)
        iv_left.setOnClickListener {
            finish()
        }
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {

            // Running sum of every dy since the listener was added, used as the list's scroll
            // offset.
            var totalDy = 0f
            // Cached once, the first time items 0 and 1 are both laid out; it stays 0 until then.
            var firstTwoHeight = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalDy += dy
                val firstItemPos = layoutManager.findFirstVisibleItemPosition()
                if (firstItemPos == 0) {
                    view_tag.visibility = View.GONE
                    val firstViewItem: View? = layoutManager.findViewByPosition(firstItemPos)
                    // Item 0 is the first visible item here, so its view is expected to exist; !!
                    // throws if it does not.
                    val maxHeight = firstViewItem!!.height
                    if(firstTwoHeight == 0) {
                        val secondViewItem = layoutManager.findViewByPosition(1)
                        if (secondViewItem != null) {
                            firstTwoHeight = secondViewItem.height + maxHeight
                        }
                    }
                    // maxHeight / 2 is integer division. With a 400px first item, the bars stay
                    // hidden up to 200px of scroll; at 300px, alpha is (300 - 200) / 200 = 0.5.
                    if(totalDy <= maxHeight / 2) {
                        title_bar.visibility = View.INVISIBLE
                        status_bar_view.visibility = View.INVISIBLE
                    } else {
                        // fade the title bar in over the second half of the first item
                        title_bar.visibility = View.VISIBLE
                        status_bar_view.visibility = View.VISIBLE
                        val alpha = (totalDy - maxHeight / 2) / (maxHeight / 2)
                        title_bar.alpha = alpha
                        status_bar_view.alpha = alpha
                    }
                } else {
                    title_bar.visibility = View.VISIBLE
                    title_bar.alpha = 1f

                    status_bar_view.visibility = View.VISIBLE
                    status_bar_view.alpha = 1f

                    // With firstTwoHeight 700, a 50px status bar and a 100px title bar, view_tag
                    // appears once totalDy passes 550.
                    if(totalDy > (firstTwoHeight - status_bar_view.height) - title_bar.height) {
                        view_tag.visibility = View.VISIBLE
                    } else {
                        view_tag.visibility = View.GONE
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        tv_reset.setOnClickListener(this)
        tv_continus.setOnClickListener(this)
    }

    override fun loadData() {

        // The result id wins when both are set; with neither set, nothing loads.
        if(resultId.trim() != "" && resultId != "-1") {
            mPresenter.loadReport(resultId)
        } else if(testId.trim() != "" && testId != "-1") {
            mPresenter.loadTestReport(testId)
        }

    }

    // Each report replaces the adapter, and the card listener reads this field.
    override fun onReport(dataList: ExerciseReportDetailBean.DataBean) {

        mResultAdapter = ExerciseReportAdapter(this, dataList)
        mResultAdapter.setCardClickListener(object : AnswerCardView.OnItemClickListener {
            override fun onItemClick(groupIndex: Int, childIndex: Int) {
                val index = mResultAdapter.getAbsoluteQuestionIndex(groupIndex, childIndex) // 绝对位置
                mPresenter.showQuestion(index)
            }
        })

        mRecyclerView.adapter = mResultAdapter

        mResultAdapter.notifyDataSetChanged()

    }

    override fun onQuestion(data: QuestionsBean.DataBean) {
        val intent = Intent(this@ExeriseReportDetailActivity, QuestionActivity::class.java)
        intent.putExtra("action", PageType.CHECK_ANSWER_DETAIL) // 查看解析
        val params = QuestionsBean.QuestionParams().apply {
            this.data = data
            is_test = false
        }
        intent.putExtra("data_bean", params)
        startIntent(intent)
    }

    // Called after a retake is confirmed; finish drops the report from the back stack.
    override fun onReportSubmitted(courseID: String, testID: String, cid: String) {
        val intent = Intent(this, QuestionActivity::class.java)
        intent.putExtra("action",  PageType.EXERISE) // 模拟测试
        var params = QuestionsBean.QuestionParams().apply {
            course_id = courseID
            is_test = true
            test_id =testID
            this.cid = cid
            rule_tag = "exam_list_template"
        }
        intent.putExtra("data_bean", params)
        startIntent(intent)
        finish()
    }

    override fun onClick(view: View?) {
        if (view == tv_reset) {
            showRetakeDialog()
        } else if (view == tv_continus) {
            // Asks the presenter for question 0; the result comes back through onQuestion.
            mPresenter.showQuestion(0)
        }
    }

    // 重考提示
    private fun showRetakeDialog() {

        // Only the confirm button submits; the retake itself starts in onReportSubmitted.
        showDialog(getString(R.string.warn_tip), "您确定要重新考试吗？", "取消",
                "是的", DismissClickListener, DialogInterface.OnClickListener { di, _ ->
            mPresenter.submitReport()
            di.dismiss()
        })
    }

    // A stateless singleton used as the cancel button's listener.
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

}
