/*
 * Asks the course model whether the user can enter a class group for a chapter and passes the
 * answer to the attached view. A loading indicator is shown before the request and hidden on both
 * the success and error paths, and the subscription goes to addDisposable so the base presenter
 * keeps track of it.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.EnterClassGroupCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel
import com.lantavel.mfstudy.model.bean.EnterClassGroupBean
import io.reactivex.functions.Consumer

/**
 * 进班级群的presenter
 */
class ClassGroupPresenter : BasePresenter<EnterClassGroupCallback.Callback>() {
    private val courseModel: CourseModel by lazy { CourseModel() }
    fun enterClassGroup(courseID: String, chapterID: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        // The model receives chapterID first and courseID second. A non-success code shows the
        // server message only if one is present, and a success with null data notifies the view of
        // nothing.
        val disposable = courseModel.getEnterClassGroup(chapterID, courseID).subscribe(object : Consumer<EnterClassGroupBean> {
            override fun accept(t: EnterClassGroupBean) {
                getView()?.hideLoading()
                if (t.code != CommonCodes.SUCCESS) {
                    t.msg?.let {
                        getView()?.showMessage(it, t.code)
                    }
                } else {
                    t.data?.let {
                        getView()?.onEnterGroup(it)
                    }
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                getView()?.hideLoading()
                getView()?.showMessage(NetErrors.handleException(t), NetErrors.errorCode)
            }
        })
        addDisposable(disposable)
    }
}
