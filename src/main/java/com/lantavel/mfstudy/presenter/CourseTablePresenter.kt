/*
 * Fetches the course table once, caches it, and then answers date queries from that cache without
 * further requests. loadCourseTable must succeed with a non-empty list before showCoursesOnDate
 * does anything, because the filter reads courseTableItems. Both methods refill shared lists in
 * place, so the view receives the same list instances on every call.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CourseTableCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.DateUtils
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel
import com.lantavel.mfstudy.model.bean.CourseTableBean
import java.util.Calendar

class CourseTablePresenter : BasePresenter<CourseTableCallback.Callback>() {
    private val courseModel by lazy { CourseModel() }
    /**
     * Null until a non-empty table arrives; failed or empty responses leave the last cached table
     * in place.
     */
    private var courseTableItems: ArrayList<CourseTableBean.CourseTableItemBean>? = null
    /**
     * Holds each item's live_date in item order; items without one are skipped, so it may be
     * shorter than the table and may repeat dates.
     */
    private val dateStrList by lazy { ArrayList<String>() }
    private val showDataList by lazy { ArrayList<CourseTableBean.CourseTableItemBean>() }

    /**
     * 获取课表
     * */
    fun loadCourseTable() {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = courseModel.getCourseTable()
                .subscribe({ data ->
                    getView()?.let { view ->
                        view.hideLoading()
                        if (data.code != CommonCodes.SUCCESS) {
                            data.msg?.let {
                                view.showMessage(it, data.code)
                            }
                        } else {
                            data.data?.let {
                                // A null or empty list falls through to onLoadEmpty;
                                // return@subscribe skips that call once titles have been sent.
                                if (it.isNotEmpty()) {
                                    courseTableItems = it
                                    showDataList.clear()
                                    showDataList.addAll(courseTableItems!!)
                                    dateStrList.clear()
                                    courseTableItems?.forEach {
                                        it.live_date?.let {
                                            dateStrList.add(it)
                                        }
                                    }
                                    view.onTableTitles(dateStrList)
                                    return@subscribe
                                }
                            }
                            view.onLoadEmpty()
                        }
                    }
                }, { error ->
                    getView()?.let {
                        it.hideLoading()
                        it.showMessage(NetErrors.handleException(error), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    fun showCoursesOnDate(year: Int, month: Int, day: Int) {
        checkViewAttached()
        // Without a view or a cached table this returns with no callback, not even onLoadEmpty.
        getView()?.let { view ->
            courseTableItems?.let { items ->
                showDataList.clear()
                val calendar = Calendar.getInstance()
                items.forEach {
                    // Any exception while parsing or applying an item's live_date drops just that
                    // item from the results.
                    try {
                        val date = DateUtils.parseDate(it.live_date)
                        calendar.time = date
                        // Calendar.MONTH counts from 0, so month here is 1 to 12: an item parsed
                        // into the third month has MONTH 2 and matches month = 3.
                        if (calendar.get(Calendar.YEAR) == year &&
                                (calendar.get(Calendar.MONTH) + 1) == month &&
                                calendar.get(Calendar.DAY_OF_MONTH) == day) {
                            showDataList.add(it)
                        }
                    } catch (e: Exception) {
                    }
                }
                if (showDataList.size > 0)
                    view.onCourseTableItems(showDataList)
                else
                    view.onLoadEmpty()
            }
        }
    }
}
