/*
 * Loads the three pieces of an exercise screen: subject titles, adverts and the exercise list,
 * each from a model call whose subscription is passed to addDisposable. Each load checks that a
 * view is attached before it starts, then fetches the view again inside its callbacks, so a
 * response that arrives after getView() has become null does nothing. A success code with non-null
 * data goes to a dedicated view callback. A non-success code shows the server message, and a
 * thrown error is turned into text by NetErrors. loadExerciseList picks either a visible path or a
 * silent path, and both keep the latest list in exerciseData.
 */
package com.lantavel.mfstudy.presenter

import android.content.DialogInterface
import com.lantavel.mfstudy.callback.ExerciseListCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CourseModel
import com.lantavel.mfstudy.model.CourseModel2
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean

class ExercisePresenter4 : BasePresenter<ExerciseListCallback.Callback>() {

    /**
     * Holds the last non-null exercise list from either load path. It is written only inside
     * success callbacks and stays null until the first one.
     */
    private var exerciseData: ExerciseListBean.DataBean? = null

    /**
     * Each model is created lazily on first access, so a load method that is never called never
     * builds its model.
     */
    private val exerciseModel : ExerciseModel by lazy {
        ExerciseModel()
    }

    private val courseModel : CourseModel by lazy {
        CourseModel()
    }

    private val learnModel : CourseModel2 by lazy {
        CourseModel2()
    }

    fun loadSubjects(courseID: String){
        checkViewAttached()
        val view = getView()
        // Passing null to showLoading before the request starts shows the default loading text, and
        // the loading indicator is hidden in both the success and the error callback.
        view?.showLoading(null)
        addDisposable(courseModel.getSubjectTitle(courseID)
                .subscribe({
                    // Reads the view again instead of using the captured one, so nothing is hidden
                    // or shown if the view has gone by the time the response arrives.
                    getView()?.run {
                        hideLoading()
                     it.apply {
                         when(code){
                             CommonCodes.SUCCESS -> {
                                 if(data != null) {
                                     // The cast expects an ArrayList of SubjectTitleBean.DataBean;
                                     // success with null data hides the loading indicator but
                                     // calls no view method.
                                     onExerciseTitles(data as ArrayList<SubjectTitleBean.DataBean>)
                                 }
                             }
                             else -> {
                                 // A non-success code gives feedback only when msg is non-null;
                                 // with a null msg the user sees nothing beyond the hidden
                                 // indicator.
                                 msg?.apply {
                                     showMessage(this,code)
                                 }
                             }
                         }
                      }
                    }
                },{
                    getView()?.run {
                        hideLoading()
                        // Thrown errors carry no server code, so NetErrors.errorCode is shown
                        // alongside the text from NetErrors.handleException.
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }))

    }

    /**
     * Follows the same flow as loadSubjects, but for adverts looked up by id within a course,
     * delivered to onExerciseAdverts.
     */
    fun loadAdverts(id:String,courseID: String){
        checkViewAttached()
        val view = getView()
        view?.showLoading(null)
        addDisposable(learnModel.getAdvertById(id,courseID)
                .subscribe({
                    getView()?.run {
                        hideLoading()
                    it.apply {
                        when(code){
                            CommonCodes.SUCCESS -> {
                               if(data != null){
                                   onExerciseAdverts(data as ArrayList<AdvertBean.AdvertItemBean>)
                               }
                            }
                            else -> {
                                msg?.apply {
                                    showMessage(this,code)
                                }
                            }
                        }
                    }
                    }
                },{
                    getView()?.run {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }))
    }

    /**
     * For example, loadExerciseList("c1", "ch2", false) takes the quiet path and never calls
     * showLoading, while true shows loading and turns a server error into a dialog.
     */
    fun loadExerciseList(courseID: String, chapterID: String,loading:Boolean) {
        when(loading){
            true -> {
                loadExercise(courseID,chapterID)
            }
            else -> {
                loadExerciseQuietly(courseID,chapterID)
            }
        }

    }

    // Reloads without loading indicator; failures are silently ignored
    private fun loadExerciseQuietly(courseID: String, chapterID: String) {
        checkViewAttached()
        addDisposable(exerciseModel.getExerciseList(courseID, chapterID)
                .subscribe({
                    getView()?.run {
                        when(it.code){
                            CommonCodes.SUCCESS -> {
                                // Inside also, it is now the data bean rather than the response;
                                // it is stored before onExercise so the field already matches what
                                // the view receives.
                                it.data?.also {
                                    exerciseData = it
                                    onExercise(it)
                                }
                            }
                            else -> {
                            }

                        }
                    }
                },{
                }))
    }

    private fun loadExercise(courseID: String, chapterID: String) {
        checkViewAttached()
        val viewLoad = getView()
        viewLoad?.showLoading(null)
        addDisposable(exerciseModel.getExerciseList(courseID, chapterID)
                .subscribe({
                    getView()?.also {view ->
                        view.hideLoading()
                     when(it.code){
                         CommonCodes.SUCCESS -> {
                             it.data?.also {
                                 exerciseData = it
                                 view.onExercise(it)
                             }
                         }
                         else -> {
                             it.msg?.also {
                                 // On a non-success code with a message, the single dialog button
                                 // finishes the view first and then dismisses the dialog, closing
                                 // the screen instead of leaving it without a list.
                                 view.showDialog("提示", it, "知道了",DialogInterface.OnClickListener { di, _ ->
                                     view.finish()
                                     di?.dismiss()
                                 })
                             }
                         }

                        }
                    }
                },{
                    // A thrown error only shows a message here and, unlike a server error, does
                    // not finish the view.
                    getView()?.also { view ->
                        view.hideLoading()
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }))
    }



}
