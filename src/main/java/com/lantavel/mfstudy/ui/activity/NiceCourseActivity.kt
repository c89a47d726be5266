/*
 * Shows a paged list of courses, loaded through a presenter that reports back through
 * showNiceCourses. A scroll listener asks for the next page when the list comes to rest at its
 * last item, and the isLoading and hasMore flags stop overlapping or needless requests. The page
 * counter comes from the base class; each response replaces the list on page 1, appends to it on
 * later pages, and then sets hasMore and page from the server's current and last page values.
 * Tapping a course opens the video screen if a token exists, otherwise the login screen.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.NiceCourseView
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.PageBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.presenter.NiceCoursePresenter
import com.lantavel.mfstudy.ui.adapter.NiceCourseAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.RecyclerViewSpacesItemDecoration
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_refresh_list.*

class NiceCourseActivity : BaseRefreshListActivity(), NiceCourseView.View2 {
    private val mPresenter by lazy { NiceCoursePresenter() }
    // The adapter starts with an empty list; every row comes later from showNiceCourses.
    private val mNiceCourseAdapter by lazy { NiceCourseAdapter(this@NiceCourseActivity, arrayListOf(), R.layout.item_short_video_surface) }
    // Set when a request is sent and cleared only in showNiceCourses, so scroll-triggered loads
    // are blocked until the response arrives.
    private var isLoading = false
    private var hasMore = true
    override fun initTitleBar() {
        title_bar.setTitle(getString(R.string.open_answer_detail))
        title_bar.setRightIcon(R.mipmap.ic_customer_service)
    }

    override fun initViews() {
        mPresenter.setView(this)
        setupRecyclerView()
        setupListeners()
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        mRecyclerView.layoutManager = LinearLayoutManager(this@NiceCourseActivity)
        mRecyclerView.setBackgroundColor(Color.parseColor("#F9F9F9"))
        val map = HashMap<String, Int>()
        map["top_decoration"] = resources.getDimension(R.dimen.padding_vertical).toInt()
        map["left_decoration"] = resources.getDimension(R.dimen.margin_vertical).toInt()
        map["right_decoration"] = resources.getDimension(R.dimen.margin_vertical).toInt()
        mRecyclerView.addItemDecoration(RecyclerViewSpacesItemDecoration(map))
        mNiceCourseAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {
                // With no token, any tap goes to login and the course is not opened.
                if (TextUtils.isEmpty(ApiManager.token)) {
                    startIntent(Intent(this@NiceCourseActivity, LoginActivity::class.java))
                    return
                }
                // Items missing an id, course title or subject title do nothing when tapped.
                if (item is NiceCourseBean.DataItem && item.course_id != null && item.course_title != null && item.subject_title != null) {
                    val intent = Intent(this@NiceCourseActivity, VideoActivity::class.java)
                    val thumb = item.thumb ?: ""
                    // Courses without a subject are opened with subject id "0"
                    val param = if (TextUtils.isEmpty(item.subject_id)) {
                        CourseDetailBean.CourseParam(item.course_id!!, item.course_title!!, thumb, "0", item.subject_title!!, "", "")
                    } else {
                        CourseDetailBean.CourseParam(item.course_id!!, item.course_title!!, thumb, item.subject_id!!, item.subject_title!!, "", "")
                    }
                    // This extra carries the raw subject_id, which can be null or empty even when
                    // the parameter object uses "0".
                    intent.putExtra("video_id", item.subject_id)
                    intent.putExtra("data_bean", param)
                    startIntent(intent)
                }
            }
        })
        mRecyclerView.adapter = mNiceCourseAdapter
    }

    private fun setupListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                finish()
            }

            override fun onRightClick() {
                val intent = Intent(this@NiceCourseActivity, MFDWebViewActivity::class.java)
                intent.putExtra("webURL", "http://q.url.cn/YOUR_LINK_ID?_type=wpa&qidian=true")
                startIntent(intent)
            }
        })
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    //数组是从0开始的  判断最后一个可见的item的索引是不是最后一个索引
                    if (lastVisibleItem + 1 == mNiceCourseAdapter.itemCount && !isLoading && hasMore) {
                        page += 1
                        requestData()
                    }
                }
            }
        })
    }

    // Calls the same path as refreshData.
    fun onRefresh() {
        refreshData()
    }

    override fun refreshData() {
        // Clears the end-of-list state so scrolling can load further pages after a reload; the
        // request uses the current page value.
        hasMore = true
        requestData()
    }

    private fun requestData() {
        isLoading = true
        mPresenter.loadNiceCourse(page)
    }

    override fun showNiceCourses(data_bean: PageBean.DataBean<NiceCourseBean.DataItem>?) {
        stopRefreshing()
        isLoading = false
        // A non-empty page 1 replaces the list, and any later page is appended.
        if (data_bean?.itemData != null && data_bean.itemData.size > 0) {
            multipleStatusView?.showContent()
            if (page == 1) {
                mNiceCourseAdapter.replaceData(data_bean.itemData)
            } else {
                mNiceCourseAdapter.addData(data_bean.itemData)
            }
        } else {
            // An empty response shows the empty view only on page 1 or when nothing is listed yet;
            // otherwise the loaded rows stay.
            if (mNiceCourseAdapter.itemCount == 0 || page == 1) {
                multipleStatusView?.showEmpty()
            }
        }
        // Without both page numbers, hasMore, the footer and page keep their previous values.
        if (TextUtils.isEmpty(data_bean?.current_page) || TextUtils.isEmpty(data_bean?.last_page)) {
            return
        }
        try {
            // Example: current_page "3" and last_page "3" gives 3 >= 3, so hasMore turns false and
            // the footer is shown; "2" and "3" keeps loading on.
            if (data_bean!!.current_page!!.toInt() >= data_bean.last_page!!.toInt()) {
                hasMore = false
                mNiceCourseAdapter.setFooterEnabled(true)
                mNiceCourseAdapter.notifyDataSetChanged()
            } else {
                hasMore = true
                mNiceCourseAdapter.setFooterEnabled(false)
                mNiceCourseAdapter.notifyDataSetChanged()
            }
            // Keeps page in step with the page the server actually returned. A number that cannot
            // be parsed lands in the catch below and leaves the state unchanged.
            page = data_bean.current_page!!.toInt()
        } catch (e: Exception) {
        }
    }
}
