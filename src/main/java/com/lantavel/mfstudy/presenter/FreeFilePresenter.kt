/*
 * Loads the free file list for a level and hands it to a FreeFileListView.View2. Every response,
 * even one with a failed code, reaches showFreeFiles with bean.data. An error reaches it with
 * null. So the list is refreshed after every request.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.FreeFileListView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.FileModel

/**
 * <功能简述>免费资料
 */
class FreeFilePresenter : BasePresenter<FreeFileListView.View2>() {

    private val fileModel: FileModel by lazy {
        FileModel()
    }

    /**
     * 加载文件列表
     * @param levelID 等级ID
     */
    fun loadFiles(levelID: String) {
        this.checkViewAttached()
        view?.showLoading(null)
        val disposable = fileModel.searchFreeFiles(levelID, "0")
                .subscribe({ bean ->
                    view?.also {
                        it.hideLoading()
                        if (bean.code != CommonCodes.SUCCESS) {
                            bean.msg?.also { msg ->
                                it.showMessage(msg, bean.code)
                            }
                        }
                        // Runs after any failure message, so a failed response still updates the
                        // list with whatever data came back.
                        it.showFreeFiles(bean.data)
                    }
                }, { e ->
                    view?.also {
                        it.hideLoading()
                        it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        // The error path passes null, so the list is set even when no response
                        // arrived.
                        it.showFreeFiles(null)
                    }
                })

        addDisposable(disposable)
    }
}
