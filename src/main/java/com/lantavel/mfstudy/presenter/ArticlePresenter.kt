/*
 * Loads an article of the given type through MiscRepository and reports the result to the attached
 * view. Loading is hidden on every path, a success reply goes to showArticle and anything else
 * goes to showMessage. The subscription is handed to the base class, so detachView disposes it.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.ArticleView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.MiscRepository

class ArticlePresenter : BasePresenter<ArticleView.View2>() {

    private val settingsModel by lazy {
        MiscRepository()
    }

    fun loadArticle(type: String) {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = settingsModel.getArticleInfo(type)
                .subscribe({ bean ->
                    getView()?.apply {
                        hideLoading()
                        val msgCode = bean.code
                        // A non-success reply whose msg is null hides loading but shows nothing,
                        // and a success reply whose data is null shows nothing either.
                        if (msgCode != CommonCodes.SUCCESS) {
                            bean.msg?.let { showMessage(it, msgCode) }
                        } else {
                            bean.data?.let { showArticle(it) }
                        }
                    }
                }, { e ->
                    run {
                        getView()?.apply {
                            hideLoading()
                            showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        }
                    }
                })
        addDisposable(disposable)
    }
}
