/*
 * Shows the courses on a list screen; tapping a course opens its download screen. The presenter
 * loads the course items and hands them back through onCourseItems. That method copies them into
 * courseItems, the one list the adapter holds, then refreshes the adapter or shows the empty
 * state. The status view has to be set in initData before results arrive.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import android.graphics.Color
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CourseItemsCallback
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.presenter.CourseListPresenter2
import com.lantavel.mfstudy.ui.adapter.DownloadCourseAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_mul_status_recyclerview.*

class DownloadCourseActivity : BaseActivity(), CourseItemsCallback.Callback {
    private val mPresenter: CourseListPresenter2 by lazy { CourseListPresenter2(this) }
    // Lazy, so courseItems is set up before the adapter first reads it, even though it is declared
    // below.
    private val mResultAdapter: DownloadCourseAdapter by lazy {
        DownloadCourseAdapter(this, courseItems, R.layout.item_download_course)
    }
    private val courseItems: ArrayList<CourseDetailBean.CourseItem> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_mul_status_recyclerview
    }

    override fun initViews() {
        mPresenter.setView(this)
        title_bar.setTitle(getString(R.string.icon_download))
        initData()
        initTitleBar()
    }

    private fun initData() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.setBackgroundColor(Color.parseColor("#F9F9F9"))
        // The adapter passes the tapped item as obj. The click passes the item's courseID and type
        // on as the "course_id" and "fileType" extras.
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(obj: Any?, position: Int) {
                val intend = Intent(this@DownloadCourseActivity, DownloadActivity::class.java)
                // The cast only works if the adapter hands over a CourseItem.
                val item = obj as CourseDetailBean.CourseItem
                intend.putExtra("course_id", item.courseID)
                intend.putExtra("fileType", item.type)
                startIntent(intend)
            }
        })
        mRecyclerView.adapter = mResultAdapter
        setStatusView(multipleStatusView)
    }

    private fun initTitleBar() {
        title_bar.setTitleBarClickListeren(object: TitleBarView.TitleBarClickListener {
            override fun onLeftClick() {
                this@DownloadCourseActivity.finish()
            }

            override fun onRightClick() {
            }
        })
    }

    override fun bindViews() {
    }

    override fun loadData() {
        mPresenter.loadCourseItems()
    }

    override fun onCourseItems(list: ArrayList<CourseDetailBean.CourseItem>?) {
        // A null or empty result shows the empty state and leaves any earlier items in the list.
        if (list == null || list.size == 0) {
            getStatusView()?.showEmpty()
        } else {
            // Changes the shared list in place rather than replacing it, so the adapter's
            // reference stays the same.
            courseItems.clear()
            courseItems.addAll(list)
            getStatusView()?.showContent()
            mResultAdapter.notifyDataSetChanged()
        }
    }
}
