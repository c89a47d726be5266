/*
 * Shows a list of comments for the course and subject ids passed in the intent, and lets the user
 * narrow it by a chosen date and a check toggle. The activity registers itself with
 * CommentListPresenter, asks it to load in loadData, and takes lists back through onCommentList,
 * which shows either the rows or the empty view. Each filter change sends the current pair of
 * checked and selectedDate to filterComments, so both fields must be kept in step with the
 * widgets. Tapping a row opens CommentDetailActivity with that row's source_id.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CommentListCallback
import com.lantavel.mfstudy.model.bean.CommentListBean
import com.lantavel.mfstudy.presenter.CommentListPresenter
import com.lantavel.mfstudy.ui.adapter.CommentAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.DateChooseDialog
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_comment_list.*
import me.leolin.shortcutbadger.ShortcutBadger

class CommentListActivity : BaseActivity(), CommentListCallback
.Callback {
    // Read lazily from the intent; it is null if the extra is absent, and is passed unchanged to
    // loadCommentList.
    private val courseID by lazy {
        intent.getStringExtra("course_id")
    }

    private val subjectID by lazy {
        intent.getStringExtra("subject_id")
    }
    private val mResultAdapter: CommentAdapter by lazy {
        CommentAdapter(this, ArrayList(), R.layout
                .item_comment)
    }
    private val mPresenter: CommentListPresenter by lazy { CommentListPresenter() }

    // Last date confirmed in the dialog as a dash-separated string, or null before any choice and
    // after a clear; it is sent with every filter request.
    private var selectedDate: String? = null
    // Mirrors iv_check.isSelected so that the date dialog callbacks can send the current toggle
    // state too.
    private var checked = false

    override fun bindViews() {
        // Clears the app icon badge count whenever this screen is bound.
        ShortcutBadger.removeCount(this)
    }

    override fun initViews() {
        mPresenter.setView(this)
        initRecyclerView()
        initListeners()
    }

    private fun initRecyclerView() {
        setStatusView(multipleStatusView)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // Only comment rows open the detail screen; any other item type is ignored.
                if (item is CommentListBean.CommentItemBean) {
                    val intent = Intent(this@CommentListActivity, CommentDetailActivity::class.java)
                    intent.putExtra("source_id", item!!.source_id)
                    startIntent(intent)
                }
            }

        })

        mRecyclerView.adapter = mResultAdapter
    }

    private fun initListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() = finish()

            override fun onRightClick() {}
        })

        btn_calendar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                showDatePicker()
            }
        })
        lv_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                // Flips the check image first, then copies its new state into checked, so the
                // filter always gets the state now shown.
                iv_check.isSelected = !iv_check.isSelected
                checked = iv_check.isSelected
                mPresenter.filterComments(checked, selectedDate)
            }
        })
    }

    override fun loadData() = mPresenter.loadCommentList(courseID, subjectID)

    override fun onCommentList(list: ArrayList<CommentListBean.CommentItemBean>?) {
        // A null or empty list shows the empty view and leaves the adapter's earlier rows in
        // place.
        if (list != null && list.size > 0) {
            mResultAdapter.replaceData(list)
            getStatusView()?.showContent()
        } else {
            getStatusView()?.showEmpty()
        }
    }

    private fun showDatePicker() {
        // With no date picked, the parts are 0, 0 and 0, so the dialog opens with 0, -1 and 0 once
        // the month part is reduced by one.
        var dates = "0-0-0".split("-")
        if (selectedDate != null && selectedDate!!.isNotEmpty()) {
            // selectedDate must split into at least three integer parts, or the indexing or toInt
            // calls below throw.
            dates = selectedDate!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }
        }
        val dialog = DateChooseDialog(this, object : DateChooseDialog.DateChooseListener {

            override fun onConfirm(date: String?) {
                selectedDate = date
                btn_calendar.setText(selectedDate)
                mPresenter.filterComments(checked, selectedDate)
            }

            override fun onClear() {
                selectedDate = null
                // Clearing restores the button label from resources and filters with a null date.
                btn_calendar.setText(getString(R.string.get_calendar))
                mPresenter.filterComments(checked, selectedDate)
            }

        }, dates[0].toInt(), dates[1].toInt() - 1, dates[2].toInt())
        dialog.showDialog()
    }

    override fun getLayoutId(): Int = R.layout.activity_comment_list
}
