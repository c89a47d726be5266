/*
 * Runs a keyword search filtered by type and passes the results to the attached view, which may be
 * null. SearchModel is created lazily on first use.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.ItemsView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.SearchModel

class SearchPresenter : BasePresenter<ItemsView.View2>() {
	private val searchModelLazy = lazy { SearchModel() }

	fun searchQuestions(keyword: String, type: String) {
		checkViewAttached()
		view?.showLoading(null)
		addDisposable(
				searchModel.searchByType(keyword, type)
						.subscribe({ model ->
							view?.apply {
								hideLoading()
								// Even after a failure code, the data is still checked, so items
								// can be shown together with the message.
								if (model.code != CommonCodes.SUCCESS) {
									model.msg?.let { showMessage(it, model.code) }
								}

								(model.data as? ArrayList<*>)?.run {
									showItems(this)
								}
							}
						}, {err ->
							view?.apply {
								hideLoading()
								showMessage(NetErrors.handleException(err), NetErrors.errorCode)
							}
						})
		)
	}

	private val searchModel: SearchModel
		get() = searchModelLazy.value
}
