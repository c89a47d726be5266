/*
 * Fetches one page of nice courses for the given page number and passes the result to the view.
 * The loading state wraps the request, and errors become messages through NetErrors.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.NiceCourseView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel

class NiceCoursePresenter : BasePresenter<NiceCourseView.View2>() {
    private val courseModel: CourseModel by lazy {
        CourseModel()
    }

    fun loadNiceCourse(page: Int) {
        checkViewAttached()
        view?.showLoading(null)
        addDisposable(courseModel.getNiceCourse("1", page).subscribe(io.reactivex.functions.Consumer {
            view?.let { view ->
                view.hideLoading()
                val status = it.code
                // A non-success code does not stop delivery. Its message is shown if present, and
                // then it.data is still passed on, even if it is null.
                if (status != CommonCodes.SUCCESS) {
                    it.msg?.let { msg ->
                        view.showMessage(msg, status)
                    }
                }
                view.showNiceCourses(it.data)

            }
        }, io.reactivex.functions.Consumer {
            view?.let { view ->
                view.hideLoading()
                view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                // On error the message is shown first, then the list is cleared with null.
                view.showNiceCourses(null)
            }
        }))
    }

}
