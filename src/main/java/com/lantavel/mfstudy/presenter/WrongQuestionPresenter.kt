/*
 * Loads the question-type filters for a subject and deletes a question from the wrong-question
 * list. Both calls report to the attached view through addDisposable subscriptions. The two models
 * are created lazily on first use. Deleting goes through HomeworkModel.unfavoriteQuestion.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.QuestionFilterView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.HomeworkModel

class WrongQuestionPresenter : BasePresenter<QuestionFilterView.View2>() {
	private val exerciseModelLazy = lazy { ExerciseModel() }
	private val questionsModelLazy = lazy { HomeworkModel() }

	fun loadQuestionTypes(subjectID:String) {
		view?.showLoading(null)
		addDisposable(
				exerciseModel.getSubjectQuestions(subjectID)
						.subscribe({ model ->
							view?.apply {
								hideLoading()
								if (model.code != CommonCodes.SUCCESS) {
									model.msg?.let { showMessage(it, model.code) }
									// All three outcomes end in a showFilters call, with null
									// whenever no types were obtained.
									showFilters(null)
								} else {
									showFilters(model.data?.questionTypes)
								}
							}
						}, {err ->
							view?.apply {
								hideLoading()
								showMessage(NetErrors.handleException(err), NetErrors.errorCode)
								showFilters(null)
							}
						})
		)
	}

	fun deleteWrongQuestion(subjectID: String, questionId: String?) {
		checkViewAttached()
		view?.showLoading(null)
		addDisposable(
				questionsModel.unfavoriteQuestion(questionId ?: "")
						.subscribe({ model ->
							view?.apply {
								hideLoading()
								if (model.code == CommonCodes.SUCCESS) {
									showMessage("删除成功", model.code)
									// After a successful delete the view is told to show its empty
									// state.
									showEmpty()
								} else {
									// toString is used so a message is shown even when msg is
									// null.
									showMessage(model.msg.toString(), model.code)
								}
							}
						}, { err ->
							view?.apply {
								hideLoading()
								showMessage(NetErrors.handleException(err), NetErrors.errorCode)
							}
						})
		)
	}

	private val exerciseModel: ExerciseModel
		get() = exerciseModelLazy.value

	private val questionsModel: HomeworkModel
		get() = questionsModelLazy.value
}
