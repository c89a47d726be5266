/*
 * Fetches an advert, a course's chapter detail, its exam plan time and its subject titles, and
 * passes each result to the attached CourseDetailCallback view. Every request follows the same
 * steps: check the view is attached, show loading, subscribe to the model call, then hide loading
 * and either show the server's message on a non-success code or hand over the payload. Thrown
 * errors are turned into text by NetErrors. Chapter detail differs in two ways: a failure code
 * opens a dialog whose button finishes the view, and a silent variant skips loading and ignores
 * failures. Each subscription is handed to addDisposable.
 */
package com.lantavel.mfstudy.presenter

import android.content.DialogInterface
import com.lantavel.mfstudy.callback.CourseDetailCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel
import com.lantavel.mfstudy.model.CourseModel2

class CoursePresenter : BasePresenter<CourseDetailCallback.Callback>() {
    /**
     * CourseModel2 serves only the advert request, and both models are created on first use.
     */
    private val learnModel by lazy { CourseModel2() }
    private val courseModel by lazy { CourseModel() }

    fun loadAdvert(id: String, courseID: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = learnModel.getAdvertById(id, courseID)
                .subscribe({ data ->
                    getView()?.let { view ->
                        view.hideLoading()
                        // With a non-success code and a null msg, the view only sees loading
                        // hidden, with no message and no onAdverts call; a success with null data
                        // is equally silent.
                        if (data.code != CommonCodes.SUCCESS) {
                            data.msg?.let { view.showMessage(it, data.code) }
                        } else {
                            data.data?.let {
                                view.onAdverts(it)
                            }
                        }
                    }
                }, { error ->
                    getView()?.let {
                        it.hideLoading()
                        // Stream errors use the text from NetErrors.handleException and the code
                        // read from NetErrors.errorCode after that call.
                        it.showMessage(NetErrors.handleException(error), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * 加载课程详情
     * */
    fun loadChapterDetail(chapterID: String, courseID: String, isShowLoading: Boolean) {
        // true gives the loading indicator and the dialog on failure; false refreshes quietly
        // through onCourseDetailRefresh.
        if (isShowLoading)
            loadCourseDetail(chapterID, courseID)
        else
            loadCourseDetailSilently(chapterID, courseID)
    }

    private fun loadCourseDetail(chapterID: String, courseID: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = courseModel.getCourseDetail(chapterID, courseID)
                .subscribe({ data ->
                    getView()?.let { view ->
                        view.hideLoading()
                        if (data.code != CommonCodes.SUCCESS) {
                            // A failed detail load is treated as fatal for the screen: pressing
                            // the dialog's button finishes the view, then dismisses the dialog. A
                            // null msg shows nothing and leaves the screen open.
                            data.msg?.let { msg ->
                                view.showDialog("提示", msg, "知道了", DialogInterface.OnClickListener { dialog, which ->
                                    view.finish()
                                    dialog?.dismiss()
                                })
                            }
                        } else {
                            data.data?.let {
                                view.onCourseDetail(it)
                            }
                        }
                    }
                }, { error ->
                    getView()?.let {
                        it.hideLoading()
                        // A thrown error, unlike a failure code, only shows a message and keeps
                        // the screen open.
                        it.showMessage(NetErrors.handleException(error), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * Neither showLoading nor hideLoading is called here, so a background refresh never disturbs the
     * visible state.
     */
    private fun loadCourseDetailSilently(chapterID: String, courseID: String) {
        checkViewAttached()
        val disposable = courseModel.getCourseDetail(chapterID, courseID)
                .subscribe({ data ->
                    getView()?.let { view ->
                        if (data.code == CommonCodes.SUCCESS) {
                            data.data?.let { view.onCourseDetailRefresh(it) }
                        }
                    }
                }, { error ->
                    // failures of the silent refresh are ignored
                })
        addDisposable(disposable)
    }

    /**
     * 获取考试计划时间
     * */
    fun loadExamTime(courseID: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = courseModel.getExamTime(courseID)
                .subscribe({ data ->
                    getView()?.let { view ->
                        view.hideLoading()
                        // Same flow as loadAdvert: a message on a failure code, and onExamTime
                        // only for a success with non-null data.
                        if (data.code != CommonCodes.SUCCESS) {
                            data.msg?.let {
                                view.showMessage(it, data.code)
                            }
                        } else {
                            data.data?.let {
                                view.onExamTime(it)
                            }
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

    /**
     * 加载科目标题
     * */
    fun loadSubjectTitles(courseID: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = courseModel.getSubjectTitle(courseID)
                .subscribe({ data ->
                    getView()?.let { view ->
                        view.hideLoading()
                        // Same flow again, ending in onSubjectTitles; a success with null data
                        // leaves the view with loading hidden and nothing else.
                        if (data.code != CommonCodes.SUCCESS) {
                            data.msg?.let {
                                view.showMessage(it, data.code)
                            }
                        } else {
                            data.data?.let {
                                view.onSubjectTitles(it)
                            }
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
}
