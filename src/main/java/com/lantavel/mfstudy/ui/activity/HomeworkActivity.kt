/*
 * Shows a paged homework list from HomeworkPresenter. The list reloads from the first page when
 * the check toggle changes, a date is picked or cleared, or the user pulls to refresh, and it gets
 * one more page when scrolling settles on the last item. Every request goes through fetchHomework,
 * which sends the selected date and a "1" or "0" flag taken from the toggle. The isLoading flag
 * blocks further requests until the presenter calls showEmpty. Results come back through
 * showHomework or finishRefresh, which stop the spinner and switch the status view, and tapping a
 * child item opens QuestionActivity.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.HomeworkView
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.model.bean.HomeworkBean
import com.lantavel.mfstudy.model.bean.QuestionsBean
import com.lantavel.mfstudy.presenter.HomeworkPresenter
import com.lantavel.mfstudy.ui.adapter.HomeworkStickyAdapter
import com.lantavel.mfstudy.ui.widget.DateChooseDialog
import com.lantavel.mfstudy.ui.widget.HomeworkCourseItemView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_homework.*

/**
 * Description: 作业列表页
 */
class HomeworkActivity : BaseActivity(), HomeworkView.View2 {

    private val mPresenter by lazy { HomeworkPresenter() }
    private val mResultAdapter: HomeworkStickyAdapter by lazy { HomeworkStickyAdapter(this) }

    // Set by fetchHomework and cleared only by showEmpty. While it is true, every refresh, toggle,
    // date change and load-more request is dropped.
    private var isLoading = false
    // Mirrors the check image's selected state and chooses "1" (true) or "0" (false) as the
    // presenter's second argument.
    private var isChecked = false
    // Empty until a date is confirmed in the dialog, and reset to empty by the dialog's clear
    // action. It is sent to the presenter as it stands on every request.
    private var selectedDate = ""

    override fun bindViews() {
    }

    override fun initViews() {
        mPresenter.setView(this)
        registerEventBus()
        bindListeners()
    }

    override fun loadData() {
        fetchHomework(true)
    }

    override fun getLayoutId() = R.layout.activity_homework

    private fun registerEventBus() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mResultAdapter
        // Assigning the inherited statusView here lets showHomework and finishRefresh switch the
        // multiple-status layout.
        statusView = multipleStatusView
        stickyLayout.setSticky(true)
        refreshLayout.setColorSchemeColors(Color.parseColor("#FADC1E"), Color.parseColor("#FE4C4B"), Color.parseColor("#333333"))
    }

    private fun bindListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })

        lv_check.setOnClickListener {
            // The image is flipped first, and isChecked is read back from it, so the two cannot
            // drift apart.
            iv_check.isSelected = !iv_check.isSelected
            isChecked = iv_check.isSelected
            fetchHomework(true)
        }

        btn_calendar.setOnClickListener {
            openDatePicker()
        }

        refreshLayout.setOnRefreshListener {
            fetchHomework(true)
        }

        iv_scroll_top.setOnClickListener {
            mRecyclerView.scrollToPosition(0)
        }

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var lastVisiblePosition: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // Position 4 is the fifth item, so the scroll-to-top button appears once the sixth
                // item or a later one is visible.
                if (lastVisiblePosition > 4) {
                    iv_scroll_top.visibility = View.VISIBLE
                } else {
                    iv_scroll_top.visibility = View.GONE
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Uses the position saved by the latest onScrolled. For example, with 20 items and
                // position 19 visible when scrolling stops, 19 + 1 == 20 triggers a load-more.
                // Lists of 5 items or fewer never load more.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mResultAdapter.itemCount > 5 &&
                        lastVisiblePosition + 1 == mResultAdapter.itemCount) {
                    fetchHomework(false)
                }
            }
        })

        mResultAdapter.setOnHomeworkItemClickListener(object : HomeworkCourseItemView.OnHomeworkItemClickListener {
            override fun onHomeworkChildClick(child: HomeworkBean.Child) {
                val intent = Intent(this@HomeworkActivity, QuestionActivity::class.java)
                intent.putExtra("action", PageType.HOME_WORK)
                val params = QuestionsBean.QuestionParams()
                child.id?.let { params.work_id = it }
                // The work id is optional, but the course and chapter ids are asserted with !!, so
                // a child missing either one throws here.
                params.course_id = child.course_id!!
                params.course_chapter_id = child.course_chapter_id!!
                intent.putExtra("data_bean", params)
                startIntent(intent)
            }
        })
    }

    // A refresh clears the adapter before asking for the first page. A load-more keeps the current
    // rows and the new page is appended to them.
    private fun fetchHomework(isRefresh: Boolean) {
        if (!isLoading) {
            isLoading = true
            if (isChecked) {
                if (isRefresh) {
                    mResultAdapter.clearData()
                    mPresenter.refresh(selectedDate, "1")
                } else {
                    mPresenter.loadMore(selectedDate, "1")
                }
            } else {
                if (isRefresh) {
                    mResultAdapter.clearData()
                    mPresenter.refresh(selectedDate, "0")
                } else {
                    mPresenter.loadMore(selectedDate, "0")
                }
            }
        }
    }

    override fun showHomework(dataList: ArrayList<HomeworkBean.DataBean>) {
        hideRefreshing()
        // addData appends, so a refresh starts from a fresh list only because fetchHomework
        // cleared it. This method does not reset isLoading.
        mResultAdapter.addData(dataList)
        statusView?.showContent()
    }

    override fun finishRefresh() {
        hideRefreshing()
        // The empty state replaces the content view here whenever the presenter calls
        // finishRefresh.
        statusView?.showEmpty()
    }

    override fun showEmpty() {
        isLoading = false
    }

    private fun openDatePicker() {
        // The dialog takes a zero-based month. For example, "12-3-4" becomes 12, 2, 4. With no
        // date selected it receives 0, -1, 0.
        val dateArray = if (selectedDate.isNotEmpty()) {
            selectedDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        } else {
            arrayOf("0", "0", "0")
        }
        DateChooseDialog(this@HomeworkActivity, object : DateChooseDialog.DateChooseListener {
            override fun onConfirm(time: String) {
                selectedDate = time
                btn_calendar.text = selectedDate
                fetchHomework(true)
            }

            override fun onClear() {
                selectedDate = ""
                btn_calendar.text = getString(R.string.get_calendar)
                fetchHomework(true)
            }

        }, dateArray[0].toInt(), dateArray[1].toInt() - 1, dateArray[2].toInt()).showDialog()
    }

    private fun hideRefreshing() {
        // Only turns the spinner off, and only when it is currently showing.
        if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
    }

    override fun onDestroy() {
        // The view is detached before the activity is torn down, so the presenter no longer holds
        // this activity.
        mPresenter.detachView()
        super.onDestroy()
    }
}
