/*
 * Loads either an exercise report or a test report into reportData, then serves later view
 * requests from it. Both load methods handle responses the same way and store the data before
 * calling onReport. submitReport and showQuestion read only reportData, so they depend on an
 * earlier load having succeeded.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.ExerciseReportCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.bean.ExerciseReportDetailBean

class ExerciseReportPresenter : BasePresenter<ExerciseReportCallback.Callback>() {
    /**
     * Shared by both load paths, so the most recent successful report wins, whichever endpoint
     * produced it.
     */
    private var reportData: ExerciseReportDetailBean.DataBean? = null

    private val exerciseModel: ExerciseModel by lazy {
        ExerciseModel()
    }

    fun loadReport(resultID:String){
        checkViewAttached()
        val view = getView()
        view?.showLoading(null)
        addDisposable(
        exerciseModel.getExerciseReport(resultID)
                .subscribe({
                    getView()?.apply {
                        hideLoading()
                        when(it.code){
                            CommonCodes.SUCCESS -> {
                                it.data?.also {
                                    reportData = it
                                    // reportData was just assigned from the non-null it, so the
                                    // assertion holds at this point.
                                    onReport(reportData!!)
                                }
                            }
                            else -> {
                                it.msg?.also { msg ->
                                    showMessage(msg,it.code)
                                }
                            }
                        }
                    }
                },{
                    getView()?.also { view ->
                        view.hideLoading()
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }))
    }

    /**
     * Same handling as loadReport, but it asks getTestReport for the given testID.
     */
    fun loadTestReport(testID:String){
        checkViewAttached()
        val view = getView()
        view?.showLoading(null)
        addDisposable(
                exerciseModel.getTestReport(testID)
                        .subscribe({
                    getView()?.apply {
                        hideLoading()
                        when(it.code){
                            CommonCodes.SUCCESS -> {
                                it.data?.also {
                                    reportData = it

                                    onReport(reportData!!)

                                }
                            }
                            else -> {
                                it.msg?.also { msg ->
                                    showMessage(msg,it.code)
                                }
                            }
                        }
                    }
                },{
                    getView()?.also { view ->
                        view.hideLoading()
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }))
    }

    fun submitReport(){
        getView()?.run {
            // Requires a loaded report with non-null course_id and test_id; a null cid is sent as
            // "0". Example: cid null, course_id "5", test_id "9" gives onReportSubmitted("5", "9",
            // "0").
            when(reportData?.cid){
                null ->  onReportSubmitted(reportData?.course_id!!,reportData?.test_id!!,"0")
                else  -> onReportSubmitted(reportData?.course_id!!,reportData?.test_id!!,reportData?.cid!!)
            }
        }
    }

    /**
     * Nothing reaches the view when no report is loaded or buildQuestionBean returns null for that
     * index.
     */
    fun showQuestion(index: Int){
        getView()?.also {
            val data = reportData?.buildQuestionBean(index)
            if(data!= null){
                it.onQuestion(data)
            }
        }
    }
}
