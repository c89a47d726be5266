/*
 * Loads the course list and gives the view either a filtered list or null, with a loading state
 * around the request. The success callback branches on the response code. Stream errors are turned
 * into a message by NetErrors.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CourseView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel2
import com.lantavel.mfstudy.model.bean.CourseListBean

class CourseListPresenter : BasePresenter<CourseView.View2>() {
    private val learnModel: CourseModel2 by lazy {
        CourseModel2()
    }


    fun loadCourseList() {
        checkViewAttached()
        view?.showLoading(null)
        // The subscription is handed to addDisposable. The arguments "1" and "1" are passed
        // through unchanged.
        addDisposable(learnModel.getCourseList("1", "1")
                .subscribe(io.reactivex.functions.Consumer {
                    // The view is read again when the response arrives. If it is null by then, the
                    // response is dropped and hideLoading is not called either.
                    view?.let { view ->
                        view.hideLoading()
                        val status = it.code
                        // A non-success code clears the list with null. The server message is
                        // shown only when it is non-null.
                        if (status != CommonCodes.SUCCESS) {
                            val msg = it.msg
                            view.showCourses(null)
                            if (msg != null) {
                                view.showMessage(msg, status)
                            }
                        } else if (it.data != null) {
                            //需要遍历原来的列表
                            val newList = ArrayList<CourseListBean.DataBean>()
                            // Groups whose courseList is null or empty are dropped. For example,
                            // groups holding 2, 0 and null courses give a one-element list.
                            it.data?.let { oldList ->
                                oldList.filter { beans -> beans.courseList != null && beans.courseList!!.size > 0 }.forEach { bean -> newList.add(bean) }
                            }
                            view.showCourses(newList)
                        } else {
                            // A success code with null data is treated like a failure: the view
                            // still gets null.
                            view.showCourses(null)
                        }
                    }
                }, io.reactivex.functions.Consumer {
                    view?.let { view ->
                        view.hideLoading()
                        // On error the list is cleared before the message is shown, and the code
                        // comes from NetErrors.errorCode.
                        view.showCourses(null)
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }))
    }


}
