/*
 * Shows a paged list of learn records with sticky headers. The id of the bean passed in the
 * arguments picks the kind: "1" and "2" each set the adapter's record type and call a different
 * presenter method, and any other id loads nothing. readArguments stores the bean and course id,
 * then calls refreshData, which resets to page 1 and calls loadData. Results come back through
 * showLearnRecord, which updates the page counters, clears the adapter on page 1 and appends rows.
 * A scroll listener asks for the next page when the list stops at its end, and the isLoading flag
 * holds off that request while one is pending.
 */
package com.lantavel.mfstudy.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.donkingliang.groupedadapter.widget.StickyHeaderLayout
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.LearnRecordView
import com.lantavel.mfstudy.model.bean.IDNameBean
import com.lantavel.mfstudy.model.bean.LearnRecordBean
import com.lantavel.mfstudy.presenter.LearnRecordPresenter
import com.lantavel.mfstudy.ui.activity.LearnRecordActivity
import com.lantavel.mfstudy.ui.adapter.LearnRecordAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration

class LearnRecordListFragment: RefreshListFragment(), LearnRecordView.View2 {
    private var dataBean: IDNameBean? = null
    private var courseId: String? = null
    private var currentPage = 1
    /**
     * Starts equal to currentPage, so scrolling asks for no further page until a response reports
     * last_page.
     */
    private var lastPage = 1
    /**
     * Set in loadData and cleared in showLearnRecord; only the scroll listener checks it before
     * asking for another page.
     */
    private var isLoading = false

    private val mPresenter by lazy {
        LearnRecordPresenter()
    }

    private val mResultAdapter by lazy {
        LearnRecordAdapter(context!!)
    }

    override fun attachPresenter() {
        // Registers this fragment as the presenter's view so results can come back through the
        // View2 callbacks.
        mPresenter.setView(this)
        super.attachPresenter()
    }

    override fun initViews() {
        super.initViews()
        requireView().findViewById<StickyHeaderLayout>(R.id.stickyLayout).setSticky(true)
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.setBackground(resources.getDrawable(R.color.bgColor))

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
        val params = HashMap<String, Int>()
        params["bottom_decoration"] = resources.getDimension(R.dimen.divider_height_strong).toInt()
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(RecyclerViewSpacesItemDecoration(params))

        mResultAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(value: Any?, position: Int) {
                // Clicks act only on record items while hosted by LearnRecordActivity; id "1"
                // opens a course, "2" opens an exercise, and any other id does nothing.
                if (value is LearnRecordBean.RecordItem && activity is LearnRecordActivity) {
                    when (dataBean?.id) {
                        "1" -> {
                            (activity as LearnRecordActivity).openCourse(value)
                        }
                        "2" -> {
                            (activity as LearnRecordActivity).openExercise(value)
                        }
                    }
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mResultAdapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager as LinearLayoutManager
                        // The position is zero-based, so with 20 rows loaded the last one is 19,
                        // and 19 + 1 == 20 counts as the end of the list.
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        // Load the next page once the last item is visible and more pages remain
                        if (lastVisibleItem + 1 == mResultAdapter.getTotalCount() && !isLoading && currentPage < lastPage) {
                            // The page is raised before loadData, so the request carries the next
                            // page number.
                            currentPage++
                            loadData()
                        }
                    }
                }
            }
        })
    }

    override fun readArguments() {
        super.readArguments()
        // The bean is kept only when it is an IDNameBean; otherwise dataBean stays null and
        // refreshData and loadData do nothing.
        if (arguments != null && arguments!!.getSerializable("data_bean") != null &&
            arguments!!.getSerializable("data_bean") is IDNameBean) {
            dataBean = arguments!!.getSerializable("data_bean") as IDNameBean
        }
        if (arguments != null && arguments!!.getString("course_id") != null) {
            courseId = arguments!!.getString("course_id")
        }
        // Loading starts as soon as the arguments are read.
        refreshData()
    }

    override fun refreshData() {
        when (dataBean?.id) {
            "1" -> {
                mResultAdapter.setRecordType(1)
                // Resetting to page 1 makes showLearnRecord clear the old rows when the first page
                // arrives.
                currentPage = 1
                loadData()
            }
            "2" -> {
                mResultAdapter.setRecordType(2)
                currentPage = 1
                loadData()
            }
        }
    }

    override fun loadData() {
        isLoading = true
        when (dataBean?.id) {
            "1" -> {
                mPresenter.loadLearnRecord(currentPage, courseId)
            }
            "2" -> {
                mPresenter.submitLearnRecord(currentPage, courseId)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.hwpush_buttons_layout
    }

    override fun showLearnRecord(responseData: LearnRecordBean.DataBean?) {
        isLoading = false
        stopRefreshing()

        if (responseData?.data != null && (responseData.data.size)!! > 0) {
            try {
                // The server's page numbers replace the local ones; if current_page fails to
                // parse, last_page is skipped too and both keep their earlier values.
                responseData.current_page?.let {
                    currentPage = it.toInt()
                }
                responseData.last_page?.let {
                    lastPage = it.toInt()
                }
            } catch (e: Exception) {
            }

            getStatusView()?.showContent()
            // A response reporting current_page "1" replaces the list, while "3" is appended to
            // the rows already shown.
            if (currentPage == 1) {
                mResultAdapter.clearData()
            }
            mResultAdapter.addData(responseData.data)
        }
        else if (mResultAdapter.getDataCount() == 0) {
            getStatusView()?.showEmpty()
        }
        else {
            getStatusView()?.showContent()
        }
    }
}
