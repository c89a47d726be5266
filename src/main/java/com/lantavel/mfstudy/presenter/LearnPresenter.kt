/*
 * Fetches the data for a learning screen from one model instance and hands each result to the
 * attached view: work status, live notices, a course list, previous videos, and a course status
 * request whose result is ignored. Each load checks that the view is attached, often shows
 * loading, subscribes, and passes the subscription to addDisposable. Callbacks run through
 * view?.apply, so nothing is shown while view is null. Failures usually clear the section with a
 * null argument and show a message, except in the quiet mode of loadVideoPrevious. The last
 * successful notices and video are kept in fields.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.LiveView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel2
import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.model.bean.VideoPreviousBean

class LearnPresenter : BasePresenter<LiveView.View2>() {

    /**
     * Set by loadVideoPrevious on every successful response with non-null data, in both modes, and
     * kept between calls.
     */
    private var currentVideo: VideoPreviousBean.DataBean? = null
    private val learnModel: CourseModel2 by lazy { CourseModel2() }

    /**
     * Replaced only on success with non-null data; a failure leaves the previous list in place.
     */
    private var liveNotices: ArrayList<LiveNoticeBean.LiveNoticeItemBean>? = null


    /**
     * Requests work status and drives showRefreshing with no loading indicator: true only when the
     * response succeeds with data whose hadWork() is true. Any other code, null data or a stream
     * error gives false.
     */
    fun isViewAttached() {
        checkViewAttached()
        val disposable = learnModel.getWorkStatus()
                .subscribe({
                    view?.apply {
                        val code = it.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                if (it.data != null) {
                                    showRefreshing(it.data!!.hadWork())
                                } else {
                                    showRefreshing(false)
                                }
                            }
                            else -> {
                                showRefreshing(false)
                            }
                        }
                    }
                }, {
                    view?.apply {
                        showRefreshing(false)
                    }
                })
        addDisposable(disposable)
    }


    fun loadLiveNotices() {
        checkViewAttached()
        view?.apply {
            showLoading(null)
        }
        val disposable = learnModel.getLiveNotices()
                .subscribe({
                    view?.apply {
                        hideLoading()
                        val code = it.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                val data = it.data
                                // On success with null data, hiding the loading indicator is the
                                // only visible effect; showLiveNotices is not called.
                                if (data != null) {
                                    liveNotices = data
                                    showLiveNotices(data)
                                }
                            }
                            else -> {
                                showLiveNotices(null)
                                it.msg?.apply {
                                    showMessage(this, code!!)
                                }
                            }
                        }
                    }

                }, {
                    view?.apply {
                        hideLoading()
                        showLiveNotices(null)
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    fun loadCourseList() {
        checkViewAttached()
        view?.showLoading(null)
        // The course list is requested with the fixed first argument "1" and no second argument.
        val disposable = learnModel.getCourseList("1", null)
                .subscribe({
                    view?.apply {
                        hideLoading()
                        val code = it.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                if (it.data != null) {
                                    val list = ArrayList<CourseListBean.DataBean>()
                                    // takeIf returns null for groups whose courseList is null or
                                    // empty, and mapNotNullTo drops those nulls. For example,
                                    // groups with 2, 0 and null courses leave one entry.
                                    it.data!!.mapNotNullTo(list) { it.takeIf { it.courseList != null && it.courseList!!.size > 0 } }
                                    // If every group is filtered out, an empty list is passed
                                    // here, whereas null data passes null.
                                    showCourses(list)
                                } else {
                                    showCourses(null)
                                }
                            }
                            else -> {
                                showCourses(null)
                                it.msg?.apply {
                                    showMessage(this, code!!)
                                }
                            }
                        }
                    }
                }, {
                    view?.apply {
                        hideLoading()
                        showCourses(null)
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * isShowError picks between a visible load, which shows and hides loading and reports
     * failures, and a quiet load, which only updates on success and ignores error codes and stream
     * errors.
     */
    fun loadVideoPrevious(isShowError: Boolean) {
        checkViewAttached()
        if (isShowError) {
            view?.showLoading(null)
        }
        val disposable = learnModel.getVideoPreviews()
                .subscribe({
                    view?.apply {
                        val code = it.code
                        if (isShowError) {
                            hideLoading()
                            when (code) {
                                CommonCodes.SUCCESS -> {
                                    if (it.data != null) {
                                        currentVideo = it.data
                                        showPreviousVideo(it.data!!)
                                    }
                                }
                                else -> {
                                    it.msg?.apply {
                                        showMessage(this, code!!)
                                    }
                                }
                            }
                        } else {
                            // In quiet mode, loading was never shown, so hideLoading is not called
                            // either.
                            if (code == CommonCodes.SUCCESS) {
                                if (it.data != null) {
                                    currentVideo = it.data
                                    showPreviousVideo(it.data!!)
                                }
                            }
                        }
                    }
                }, {
                    view?.apply {
                        if (isShowError) {
                            hideLoading()
                            showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        }
                    }
                })
        addDisposable(disposable)
    }

    // 忽略结果和错误
    fun prefetch() {
        checkViewAttached()
        // The empty error handler means a failed request is consumed here instead of reaching
        // RxJava's global error handler.
        addDisposable(learnModel.getCourseStatus().subscribe({}, {}))
    }

}
