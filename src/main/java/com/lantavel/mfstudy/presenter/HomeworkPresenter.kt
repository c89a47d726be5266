/*
 * Pages homework records for a view: refresh resets the page counter to 1, loadMore advances it,
 * and both send page, a page size of 10, the date and the status to the model through one request.
 * The view gets the list on success. Past the first page, an empty result or any failure steps the
 * counter back, so the next loadMore asks for the same page again. page is the only state kept
 * between calls, and showEmpty ends every outcome.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.HomeworkView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.HomeworkModel

class HomeworkPresenter : BasePresenter<HomeworkView.View2>() {

    private val questionsModel: HomeworkModel by lazy { HomeworkModel() }

    private val pageSize = 10
    /**
     * page is 1-based and is moved before the request starts, so while a request runs it already
     * holds the page being asked for.
     */
    private var page = 1


    /**
     * @param workDate 作业日期
     *
     * @param workStatus 完成情况
     * */
    fun refresh(workDate: String, workStatus: String) {
        page = 1
        loadHomework(workDate, workStatus)
    }

    fun loadMore(workDate: String, workStatus: String) {
        // Example: refresh sets page 1 and loadMore makes it 2; if page 2 comes back empty, the
        // empty branch drops page back to 1.
        page++
        loadHomework(workDate, workStatus)
    }

    private fun loadHomework(workDate: String?, workStatus: String?) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = questionsModel.getHomeworks(page, pageSize, workDate, workStatus)
                .subscribe({
                    view?.apply {
                        hideLoading()
                        val code = it.code
                        when (code) {
                            CommonCodes.SUCCESS -> {
                                val data = it.data
                                // A null list and an empty list are handled the same way.
                                if (data != null && data.size > 0) {
                                    showHomework(data)
                                } else {
                                    // finishRefresh is called only for an empty first page; a
                                    // non-empty result goes to showHomework alone.
                                    if (page == 1) {
                                        finishRefresh()
                                    }
                                    if (page > 1) {
                                        page--
                                    }
                                }
                                // showEmpty is called after showHomework too, not only when the
                                // result is empty.
                                showEmpty()
                            }
                            else -> {
                                if (page > 1) {
                                    page--
                                }
                                it.msg?.apply {
                                    // The code is asserted non-null, so a non-success response
                                    // must carry a code whenever it carries a message.
                                    showMessage(this, code!!)
                                }
                                showEmpty()
                            }
                        }
                    }
                }, {
                    view?.apply {
                        hideLoading()
                        if (page > 1) {
                            page--
                        }
                        // A stream error is turned into text by NetErrors.handleException and
                        // reported with NetErrors.errorCode.
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        showEmpty()
                    }
                })
        addDisposable(disposable)
    }
}
