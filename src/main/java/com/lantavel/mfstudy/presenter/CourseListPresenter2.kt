/*
 * Builds the view's course list in two chained steps: it fetches the non-expired courses from
 * CourseModel, then passes them to DownloadVideoProvider.loadUniqueCourses and filters that
 * provider's entries against them. Entries marked as free downloads are always kept; the others
 * are kept only when their courseID matches the id of a non-expired course. The view receives
 * null, never an empty list, when the request fails, returns a non-success code, yields no
 * courses, or leaves nothing after filtering. The loading indicator is shown and hidden once for
 * each step.
 */
package com.lantavel.mfstudy.presenter

import android.content.Context
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.CourseItemsCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.model.CourseModel
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.CourseNotExpireListBean
import com.lantavel.mfstudy.net.download.DownloadVideoProvider

class CourseListPresenter2(context: Context) : BasePresenter<CourseItemsCallback.Callback>() {

    private val courseModel by lazy { CourseModel() }
    /**
     * Built from the application context rather than the passed context, and only on first use in
     * buildCourseItems.
     */
    private val downloadVideoProvider by lazy { DownloadVideoProvider.getInstance(context.applicationContext) }

    fun loadCourseItems() {
        checkViewAttached()
        view?.showLoading(null)
        // Each result callback does nothing if the view has already gone, because the work runs
        // inside view?.apply.
        val disposable = courseModel.getCourseNotExpireList().subscribe({ bean ->
            view?.apply {
                hideLoading()
                if (bean.code == CommonCodes.SUCCESS) {
                    if (bean.data != null) {
                        val list = bean.data as ArrayList<CourseNotExpireListBean.DataBean>
                        if (list.size > 0) {
                            buildCourseItems(list)
                            // Leaves the success lambda so that the onCourseItems(null) below runs
                            // only when data is null or empty.
                            return@subscribe
                        }
                    }
                    onCourseItems(null)
                } else {
                    onCourseItems(null)
                }
            }
        }, { error ->
            view?.apply {
                hideLoading()
                onCourseItems(null)
            }
        })
        addDisposable(disposable)
    }

    /**
     * The list passed in is already non-empty. It is used only for id lookup, and the output
     * follows the order of the provider's list.
     */
    private fun buildCourseItems(notExpireList: ArrayList<CourseNotExpireListBean.DataBean>) {
        view?.showLoading(null)
        downloadVideoProvider.loadUniqueCourses { list ->
            view?.apply {
                hideLoading()
                val result = ArrayList<CourseDetailBean.CourseItem>()
                list.forEach {
                    // Free-download entries skip the expiry check and get the fixed cover resource
                    // with an empty thumbnail string.
                    if (it.isFromFreeDownload) {
                        result.add(
                            CourseDetailBean.CourseItem(
                                it.courseID,
                                it.courseName,
                                "",
                                R.mipmap.ic_free_file_cover,
                                it.fileType
                            )
                        )
                    } else {
                        // Linear search for the first non-expired course with the same id. An
                        // entry with a null courseID never matches and is dropped.
                        var dataBean: CourseNotExpireListBean.DataBean? = null
                        for (bean in notExpireList) {
                            if (it.courseID != null && bean.id == it.courseID) {
                                dataBean = bean
                                break
                            }
                        }
                        // For example, take three provider entries: one free, one whose id is in
                        // notExpireList, and one whose id is not. The result then holds two items,
                        // and the third is silently omitted.
                        if (dataBean != null) {
                            // Non-free items carry a null cover resource. The thumbnail falls back
                            // to an empty string when courseThumb is null.
                            it.courseThumb?.let { thumb ->
                                result.add(
                                    CourseDetailBean.CourseItem(
                                        it.courseID,
                                        it.courseName,
                                        thumb,
                                        null,
                                        it.fileType
                                    )
                                )
                            } ?: run {
                                result.add(
                                    CourseDetailBean.CourseItem(
                                        it.courseID,
                                        it.courseName,
                                        "",
                                        null,
                                        it.fileType
                                    )
                                )
                            }
                        }
                    }
                }
                // An empty result is reported as null, matching how loadCourseItems reports
                // failures.
                if (result.size == 0) {
                    onCourseItems(null)
                } else {
                    onCourseItems(result)
                }
            }
        }
    }

}
