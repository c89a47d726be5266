/*
 * Shows the wrong-question categories for one subject and lets the user open them or delete wrong
 * questions by rule. The presenter loads the categories for subjectID and returns them through
 * showFilters, which fills the adapter or shows the empty state. Tapping a category opens
 * QuestionActivity in MY_WRONG mode with that subject and question type. The title bar's right
 * button opens a reusable dialog whose choice goes to the presenter's delete call. An
 * ExtraConstants event only sets a flag, and the list reloads at the next onStart.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.QuestionFilterView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.event.ExtraConstants
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.WrongQuestionPresenter
import com.lantavel.mfstudy.ui.adapter.DeleteWrongAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.adapter.QuestionTypeAdapter
import com.lantavel.mfstudy.ui.widget.ConfirmRecyclerDialog
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.TitleBarView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionTypeActivity : BaseListActivity(), QuestionFilterView.View2 {
    /**
     * Read once on first use; a missing or empty "subject_id" extra becomes "0", so later calls
     * always get a non-null id.
     */
    private val subjectID by lazy { intent.getStringExtra("subject_id").let { if (TextUtils.isEmpty(it)) "0" else it!! } }

    private var confirmDialog: ConfirmRecyclerDialog? = null

    /**
     * Set by eventBusHandle and cleared in onStart, so a reload waits until the screen starts
     * again.
     */
    private var needRefresh = false

    /**
     * Backing list passed to the adapter when it is built; later results are replaced through
     * setData.
     */
    private val questionTypes = arrayListOf<QuestionsBean.QuestionType>()

    private val mResultAdapter: QuestionTypeAdapter by lazy {
        QuestionTypeAdapter(this, questionTypes, R.layout.item_video_comment)
    }

    private val mPresenter: WrongQuestionPresenter by lazy { WrongQuestionPresenter() }
    override fun initViews() {
        // Attached before the base setup runs so that presenter results have a view to return to.
        mPresenter.setView(this)
        super.initViews()
        findViewById<TitleBarView>(R.id.title_bar).setTitle(R.string.input_answer_please)
        findViewById<TitleBarView>(R.id.title_bar).setRightText(R.string.btn_delete)
        setTitleBarListener()
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        // Left, right and top spacing all use the same horizontal margin dimension, converted from
        // float pixels to Int.
        findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(RecyclerViewSpacesItemDecoration(hashMapOf<String, Int>().apply {
            put("left_decoration", resources.getDimension(R.dimen.margin_horizontal).toInt())
            put("right_decoration", resources.getDimension(R.dimen.margin_horizontal).toInt())
            put("top_decoration", resources.getDimension(R.dimen.margin_horizontal).toInt())
        }))
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                if (item is QuestionsBean.QuestionType) {
                    // The category's question_type and the current subjectID are packed into
                    // QuestionParams under "data_bean".
                    val intent = Intent(this@QuestionTypeActivity, QuestionActivity::class.java).apply {
                        putExtra("action", PageType.MY_WRONG)
                        val params = QuestionsBean.QuestionParams()
                        params.subject_id = subjectID
                        params.question_type = item.question_type
                        putExtra("data_bean", params)
                    }
                    startIntent(intent)
                }
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).setAdapter(mResultAdapter)
    }

    private fun setTitleBarListener() {
        findViewById<TitleBarView>(R.id.title_bar).setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                showDeleteDialog()
            }
        })
    }

    override fun loadData() {
        mPresenter.loadQuestionTypes(subjectID)
    }

    override fun bindViews() {
    }

    override fun showFilters(filters: ArrayList<QuestionsBean.QuestionType>?) {
        // Both a null list and an empty list show the empty state and leave the adapter unchanged.
        if (filters != null && filters.size > 0) {
            mResultAdapter.setData(filters)
            mResultAdapter.notifyDataSetChanged()
            getStatusView()?.showContent()
        } else {
            getStatusView()?.showEmpty()
        }
    }

    private fun showDeleteDialog() {
        // Built only on the first tap and then reused, so the option list and listener are set up
        // once.
        if (confirmDialog == null) {
            val size = windowManager.defaultDisplay
            val height = size.height
            val wrongList = arrayListOf<IDNameBean>()
            wrongList.apply {
                // The ids "1" to "5" and "-1" are passed unchanged as the second argument of
                // deleteWrongQuestion. The labels read "correct 1 time" to "correct 5 times" and
                // "clear all wrong questions".
                add(IDNameBean("1", "做对1次"))
                add(IDNameBean("2", "做对2次"))
                add(IDNameBean("3", "做对3次"))
                add(IDNameBean("4", "做对4次"))
                add(IDNameBean("5", "做对5次"))
                add(IDNameBean("-1","清空全部错题"))
            }
            val deleteAdapter = DeleteWrongAdapter(this, wrongList, R.layout.item_comment_title)
            // The dialog gets the full display height in pixels and an empty title.
            confirmDialog = ConfirmRecyclerDialog(this, "", false, height, deleteAdapter)
            confirmDialog?.setSelectListener(object : OnItemClickListener {
                override fun onItemClick(item: Any?, position: Int) {
                    if (item is IDNameBean) {
                        mPresenter.deleteWrongQuestion(subjectID, item.id)
                    }
                }
            })
        }
        confirmDialog?.setCanceledOnTouchOutside(true)
        confirmDialog?.show()
    }


    override fun showEmpty() {
        // The empty state triggers another load request instead of staying on screen.
        loadData()
    }

    /*收到刷新事件后重新加载列表*/
    override fun onStart() {
        super.onStart()
        if (needRefresh) {
            // The flag is cleared before loading, so several events received while away cause only
            // one reload.
            needRefresh = !needRefresh
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun eventBusHandle(event: Any) {
        super.eventBusHandle(event)
        if (event is ExtraConstants){
            // Any ExtraConstants event marks the list as stale, whatever its content.
            needRefresh = true
        }
    }

}
