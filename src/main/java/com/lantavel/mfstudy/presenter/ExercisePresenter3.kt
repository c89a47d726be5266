/*
 * Requests the child exercise list for a course and id from the exercise model and reports it to
 * the view. After the loading indicator is hidden, every result path, network errors included,
 * ends in exactly one call to either onExerciseChildren or onExerciseEmpty.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.ExerciseChildListCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.bean.ExerciseChildListBean
import io.reactivex.functions.Consumer

/**
 * 做练习presenter
 * 1.进行练习
 */
class ExercisePresenter3 : BasePresenter<ExerciseChildListCallback.Callback>() {
    private val exerciseModel: ExerciseModel by lazy { ExerciseModel() }
    /**
     * Last list that loaded successfully, kept after delivery. It stays null until a successful
     * response with data arrives.
     */
    private var exerciseItems: ArrayList<ExerciseChildListBean.ExerciseChildItemBean>? = null

    // 进行练习
    fun loadExercises(courseID: String, id: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = exerciseModel.getExerciseChildList(courseID, id).subscribe(object : Consumer<ExerciseChildListBean> {
            override fun accept(t: ExerciseChildListBean) {
                getView()?.hideLoading()
                // A non-success code shows the server message when one is present and then reports
                // an empty list.
                if (t.code != CommonCodes.SUCCESS) {
                    t.msg?.let {
                        getView()?.showMessage(it, t.code)
                    }
                    getView()?.onExerciseEmpty()
                } else if (t.data != null) {
                    exerciseItems = t.data as ArrayList<ExerciseChildListBean.ExerciseChildItemBean>
                    getView()?.onExerciseChildren(exerciseItems!!)

                } else {
                    getView()?.onExerciseEmpty()
                }
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                getView()?.hideLoading()
                getView()?.onExerciseEmpty()
                getView()?.showMessage(NetErrors.handleException(t), NetErrors.errorCode)
            }
        })
        addDisposable(disposable)
    }

}
