/*
 * Loads the course store's category navigation bar, and a page of goods for one category, from
 * CategoryModel and delivers them to the attached CategoryCallback view. When a view is present,
 * both methods finish with exactly one callback after hiding loading. That callback carries the
 * data on success, or null on a failure code or a thrown error, after any message is shown.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.CategoryCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.CategoryModel

class CourseStorePresenter : BasePresenter<CategoryCallback.Callback>() {
    private val courseStoreModel by lazy { CategoryModel() }

    /**
     * 加载课程库导航栏。
     */
    fun loadCategories() {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = courseStoreModel.getCategoryNavbar2()
                .subscribe({ bean ->
                    getView()?.let { view ->
                        view.hideLoading()
                        // The server's msg is shown only if present, but onCategories(null) runs
                        // either way, so the view hears of every failure even without a message.
                        if (bean.code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                view.showMessage(it, bean.code)
                            }
                            view.onCategories(null)
                        } else {
                            // bean.data is passed as is, so a success may still deliver null.
                            view.onCategories(bean.data)
                        }
                    }
                }, { e ->
                    getView()?.let {
                        it.hideLoading()
                        it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        it.onCategories(null)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * 加载给定分类的课程。
     */
    fun loadCategoryGoods(categoryID: String, page: Int) {
        checkViewAttached()
        getView()?.showLoading(null)
        // page is passed straight to the model; the presenter keeps no paging state, so the caller
        // tracks which page comes next.
        val disposable = courseStoreModel.getCategoryGoods2(categoryID, page)
                .subscribe({ bean ->
                    getView()?.let { view ->
                        view.hideLoading()
                        if (bean.code != CommonCodes.SUCCESS) {
                            bean.msg?.let {
                                view.showMessage(it, bean.code)
                            }
                            view.onCategoryGoods(null)
                        } else {
                            view.onCategoryGoods(bean.data)
                        }
                    }
                }, { e ->
                    getView()?.let {
                        it.hideLoading()
                        it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        // As with categories, a thrown error shows its message and then reports
                        // null goods.
                        it.onCategoryGoods(null)
                    }
                })
        addDisposable(disposable)
    }
}
