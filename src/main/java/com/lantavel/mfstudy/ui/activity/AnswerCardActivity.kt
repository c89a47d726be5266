/*
 * Shows an answer card that lists questions grouped by type, and sends the user's choice back to
 * the launching screen as an activity result. bindViews reads the launch extras and initViews sets
 * the labels from the page action and test flag, then wires the listeners. loadData asks the
 * presenter to load the card from the intent, and the presenter fills the adapter by calling
 * showTypes. Tapping a question returns result code 20000 with its index, a confirmed reset
 * returns 30000, and a confirmed submit in test mode posts on the event bus and closes.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.QuestionTypeView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.RequestConstants
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.AnswerCardPresenter
import com.lantavel.mfstudy.ui.adapter.AnswerCardAdapter
import com.lantavel.mfstudy.ui.widget.TitleBarView
import com.lantavel.mfstudy.ui.widget.question_widget.AnswerCardView
import kotlinx.android.synthetic.main.activity_answer_card.*

class AnswerCardActivity : BaseActivity(), QuestionTypeView.View2 {

    // Bound to this view in initViews, before loadData asks it to load anything.
    private val presenterLazy: AnswerCardPresenter by lazy { AnswerCardPresenter() }
    // The adapter reads "is_test" from the intent itself, apart from the isTest field, and starts
    // with an empty list until showTypes supplies data.
    private val adapterLazy: AnswerCardAdapter by lazy {
        AnswerCardAdapter(this,
                ArrayList<QuestionsBean.QuestionType>(), intent.getBooleanExtra("is_test", false))
    }
    private var isTest = false

    // Assigned only when the "action" extra is present, so callers must supply it: initViews reads
    // it, and reading an unassigned lateinit throws.
    private lateinit var action: PageType

    override fun bindViews() {
        isTest = intent.getBooleanExtra("is_test", false)
        val extra = intent.getSerializableExtra("action")
        if (null != extra)
            action = extra as PageType
    }

    override fun initViews() {
        presenterLazy.setView(this)
        // The check-answer-detail mode has no reset or submit button, and only the continue text
        // changes.
        if (action == PageType.CHECK_ANSWER_DETAIL) {
            tv_reset.visibility = View.GONE
            tv_continus.text = getString(R.string.btn_continus_check)
        } else {
            tv_reset.visibility = View.VISIBLE
            tv_continus.text = getString(R.string.btn_continus)
        }

        // The three legend dots and labels, and the text of the reset button, switch between a
        // test set and a practice set.
        if (isTest) {
            v_tag1.setBackgroundResource(R.drawable.shape_circle_gray_12dp)
            v_tag2.setBackgroundResource(R.drawable.shape_circle_normal_12dp)
            v_tag3.setBackgroundResource(R.drawable.shape_circle_index_12dp)

            tv_tag_1.text = getString(R.string.answer_finish)
            tv_tag_2.text = getString(R.string.answer_no)
            tv_tag_3.text = getString(R.string.answer_index)

            tv_reset.text = getString(R.string.submit_exercise)
        } else {
            v_tag1.setBackgroundResource(R.drawable.shape_circle_yes_12dp)
            v_tag2.setBackgroundResource(R.drawable.shape_circle_no_12dp)
            v_tag3.setBackgroundResource(R.drawable.shape_circle_normal_12dp)

            tv_tag_1.text = getString(R.string.status_yes)
            tv_tag_2.text = getString(R.string.status_no)
            tv_tag_3.text = getString(R.string.status_unknow)

            tv_reset.text = getString(R.string.btn_reset)
        }

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        adapterLazy.setOnItemClickListener(object : AnswerCardView.OnItemClickListener {
            override fun onItemClick(type: Int, position: Int) {
                // Turns the group (type) and the position inside that group into one index over
                // all questions.
                val i = adapterLazy.getFlatPosition(type, position)

                val intent = Intent()
                intent.putExtra("question_index", i)
                // The caller gets the chosen index under "question_index" with result code 20000.
                setResult(20000, intent)
                finish()
            }
        })
        mRecyclerView.adapter = adapterLazy
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })

        // In test mode the same button submits and otherwise it resets. Each path asks for
        // confirmation first.
        tv_reset.setOnClickListener {
            if (isTest) {
                registerEventBus()
            } else {
                showResetDialog()
            }
        }

        tv_continus.setOnClickListener {
            finish()
        }
    }

    override fun loadData() {
        presenterLazy.loadAnswerCard(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_answer_card
    }

    override fun showTypes(dataList: ArrayList<QuestionsBean.QuestionType>) {
        // Highlights the question passed in under "question_index", or the first one when the
        // extra is absent.
        val questinIndex = intent.getIntExtra("question_index", 0)
        adapterLazy.updateData(dataList, questinIndex)
    }

    //考试中确认交卷
    private fun registerEventBus() {
        // The first button only closes the dialog and leaves the user on the card.
        showDialog(getString(R.string.warn_tip), "正在考试，您确定要交卷吗？", "再检查一下", "交卷",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                },
                DialogInterface.OnClickListener { dialog, which ->
                    EventBus.post(RequestConstants)
                    finish()
                    dialog.dismiss()
                })

    }

    private fun showResetDialog() {
        showDialog(getString(R.string.warn_tip), "正在作答，您确定要重新开始吗？", "取消", "确定",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                },
                DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent()
                    // Result code 30000 with an empty intent tells the caller to start again.
                    setResult(30000, intent)
                    finish()
                })

    }
}
