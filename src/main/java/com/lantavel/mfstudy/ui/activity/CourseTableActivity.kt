/*
 * Shows a course timetable: a date strip and, below it, the courses for the selected day. loadData
 * asks CourseTablePresenter for the table; onTableTitles fills the date strip and then asks for
 * today's courses, and onCourseTableItems puts those rows into the list and shows the content
 * view. Picking a date in the strip sends year, month and day to showCoursesOnDate, and
 * onLoadEmpty switches to the empty view.
 */
package com.lantavel.mfstudy.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CourseTableCallback
import com.lantavel.mfstudy.model.bean.CourseTableBean
import com.lantavel.mfstudy.presenter.CourseTablePresenter
import com.lantavel.mfstudy.ui.adapter.CourseTableAdapter
import com.lantavel.mfstudy.ui.adapter.OnItemClickListener
import com.lantavel.mfstudy.ui.widget.CustomCalendarView
import com.lantavel.mfstudy.ui.widget.LiveNoticeView
import com.lantavel.mfstudy.ui.widget.TitleBarView
import kotlinx.android.synthetic.main.activity_course_table.*
import java.util.Calendar
import java.util.Date

class CourseTableActivity : BaseActivity(), CourseTableCallback.Callback {

    /**
     * The list the adapter is first built with; onCourseTableItems later assigns each delivered
     * list here.
     */
    private var courseItems = ArrayList<CourseTableBean.CourseTableItemBean>()

    private val mResultAdapter: CourseTableAdapter by lazy {
        CourseTableAdapter(this, courseItems, R.layout
                .item_course_table)
    }

    private val mPresenter: CourseTablePresenter by lazy { CourseTablePresenter() }

    override fun bindViews() {}

    override fun initViews() {
        mPresenter.setView(this)

        registerEventBus()
        initListeners()
    }

    private fun registerEventBus() {
        // Attaches the layout manager, the adapter and the multiple-status view that the load
        // callbacks switch between.
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = mResultAdapter
        setStatusView(multipleStatusView)
    }

    private fun initListeners() {
        title_bar.setTitleBarClickListeren(object : TitleBarView.TitleBarClickListener {
            override fun onLeftClick() = finish()

            override fun onRightClick() {}
        })

        dateChooseView.setOnItemClickListener(object : CustomCalendarView.OnDateSelectListener {
            override fun onDateSelected(year: Int, month: Int, day: Int) {
                mPresenter.showCoursesOnDate(year, month, day)
            }
        })
    }

    override fun loadData() {
        mPresenter.loadCourseTable()
    }

    override fun onTableTitles(dataList: java.util.ArrayList<String>) {
        dateChooseView.setDateList(dataList)
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar.MONTH is zero-based, so one is added: January gives 0 + 1 = 1. Today's courses
        // are requested only after the date strip has its list.
        mPresenter.showCoursesOnDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH))
    }

    override fun onCourseTableItems(dataList: java.util.ArrayList<CourseTableBean.CourseTableItemBean>) {
        courseItems = dataList
        // The play and tip listeners are set again on every delivery of rows.
        mResultAdapter.setOnVideoPlayClickListener(object : LiveNoticeView.OnVideoPlayClickListener {
            override fun onPlayClick(courseId: String?, chapterId: String?) {
                val intent = Intent(this@CourseTableActivity, LiveVideoActivity::class.java)
                val playCourseId = courseId
                val playChapterId = chapterId
                // Both ids go to the player screen as extras, and either may be null.
                intent.putExtra("chapter_id", playChapterId)
                intent.putExtra("course_id", playCourseId)
                startActivity(intent)
            }

            override fun onTipClick(msg: String) {
                showToast(msg)
            }

        })
        // The adapter gets the new rows through replaceData; assigning courseItems above does not
        // pass them to it.
        mResultAdapter.replaceData(dataList)
        mResultAdapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(item: Any?, position: Int) {

            }

        })
        getStatusView()?.showContent()
    }

    override fun onLoadEmpty() {
        // Shows the empty view without clearing any rows already in the adapter.
        getStatusView()?.showEmpty()
    }

    override fun getLayoutId(): Int = R.layout.activity_course_table
}
