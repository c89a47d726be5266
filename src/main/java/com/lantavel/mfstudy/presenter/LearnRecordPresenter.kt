/*
 * Loads learning-record data for a lesson through LearnRecordModel and pushes it into the attached
 * LearnRecordView.View2. Both public methods follow the same sequence: show loading, subscribe to
 * a model call registered with addDisposable, then hide loading on reply. After that they report
 * any message and always call showLearnRecord, passing null after a thrown error, so the view must
 * accept a null record.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.LearnRecordView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.LearnRecordModel

class LearnRecordPresenter : BasePresenter<LearnRecordView.View2>() {

    private val learnRecordModel: LearnRecordModel by lazy {
        LearnRecordModel()
    }

    /**
     * lesson_id is sent as its decimal string, so 12 becomes "12".
     */
    fun loadLearnRecord(lesson_id: Int, user_code: String?) {
        checkViewAttached()
        view?.showLoading(null)
        addDisposable(learnRecordModel.getLearnRecordVideos(lesson_id.toString(), user_code)
                .subscribe({ bean ->
                    view?.let {
                        it.hideLoading()
                        val code = bean.code
                        if (code != CommonCodes.SUCCESS) {
                            bean.msg?.let { msg ->
                                it.showMessage(msg, code)
                            }
                        }
                        // This runs even when the code is not SUCCESS, so the view can receive
                        // data together with an error message.
                        it.showLearnRecord(bean.data)
                    }
                }, { e ->
                    view?.let {
                        it.hideLoading()
                        it.showMessage(
                                NetErrors.handleException(e),
                                NetErrors.errorCode
                        )
                        it.showLearnRecord(null)
                    }
                })
        )
    }

    /**
     * It requests through getLearnRecordQuestions rather than getLearnRecordVideos, yet delivers
     * the reply to the same showLearnRecord callback as loadLearnRecord. The view therefore cannot
     * tell the two results apart by callback.
     */
    fun submitLearnRecord(lesson_id: Int, user_code: String?) {
        checkViewAttached()
        view?.showLoading(null)
        addDisposable(learnRecordModel.getLearnRecordQuestions(lesson_id.toString(), user_code)
                .subscribe({ bean ->
                    view?.let {
                        it.hideLoading()
                        val code = bean.code
                        if (code != CommonCodes.SUCCESS) {
                            bean.msg?.let { msg ->
                                it.showMessage(msg, code)
                            }
                        }
                        it.showLearnRecord(bean.data)
                    }
                }, { e ->
                    view?.let {
                        it.hideLoading()
                        it.showMessage(
                                NetErrors.handleException(e),
                                NetErrors.errorCode
                        )
                        it.showLearnRecord(null)
                    }
                })
        )
    }
}
