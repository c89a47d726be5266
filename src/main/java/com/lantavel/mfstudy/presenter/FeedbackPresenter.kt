/*
 * Drives the feedback screen by uploading a local image file and submitting feedback text,
 * reporting every outcome to a ResultView.View2. Both methods follow the same order:
 * checkViewAttached, showLoading, subscribe to a repository call, then hide loading and route the
 * result or error to the view. View calls go through getView()?, so they are skipped when no view
 * is returned. Each subscription is handed to addDisposable, and the two repositories are created
 * lazily on first use.
 */
package com.lantavel.mfstudy.presenter

import android.text.TextUtils
import com.lantavel.mfstudy.callback.ResultView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.FileModel
import com.lantavel.mfstudy.model.MiscRepository
import java.io.File

/**
 * Description: 意见反馈
 */
class FeedbackPresenter : BasePresenter<ResultView.View2>() {
    /**
     * Built only when submitFeedback first runs.
     */
    private val settingsModel by lazy { MiscRepository() }
    /**
     * Built only when uploadImage first runs.
     */
    private val fileModel by lazy { FileModel() }


    /**
     * Hands showResult both the local path and the file value the server returns, so the view can
     * pair the picked image with its uploaded name.
     */
    fun uploadImage(path: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        val file = File(path)
        // When the file is missing, no request is sent; loading is hidden and a local error is
        // shown with NetErrors.errorCode.
        if (file.exists()) {
            val disposable = fileModel.uploadImage(file).subscribe(
                    {
                        getView()?.apply {
                            hideLoading()
                            val code = it.code
                            // A non-success code with a null msg leaves the view with only
                            // hideLoading and no message.
                            if (code != CommonCodes.SUCCESS)
                                it.msg?.let { msg -> showMessage(msg, code) }
                            else {
                                // A success code whose data or file is null or empty still counts
                                // as a failed upload and shows a TIP message.
                                if (!TextUtils.isEmpty(it.data?.file))
                                    showResult(path, it.data?.file!!)
                                else
                                    showMessage("图片上传失败", CommonCodes.TIP)
                            }
                        }
                    },
                    {
                        getView()?.apply {
                            hideLoading()
                            // Network and parsing failures are turned into display text by
                            // NetErrors.handleException.
                            showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        }
                    }
            )
            addDisposable(disposable)
        } else {
            getView()?.apply {
                hideLoading()
                showMessage("图片不存在", NetErrors.errorCode)
            }
        }
    }

    /**
     * 提交反馈
     * @param userID 用户id
     * @param content 反馈内容
     * @param telephone 联系电话
     */
    fun submitFeedback(userID: String, content: String, telephone: String?) {
        // telephone may be null and is passed to the repository unchanged.
        checkViewAttached()
        getView()?.showLoading("")
        val disposable = settingsModel.submitComment(userID, content, telephone).subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        val code = it.code
                        if (code == CommonCodes.SUCCESS) {
                            // On success a thanks message is shown through showToast and then
                            // the view finishes right away; hideLoading is not called on this
                            // path.
                            showToast("非常感谢您的反馈")
                            finish()
                        } else it.msg?.let { msg -> showMessage(msg, code) }
                    }
                },
                {
                    getView()?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                }
        )
        addDisposable(disposable)
    }
}
