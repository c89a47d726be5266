/*
 * Loads one page of short videos and a notification count for the short-video list screen. Both
 * methods show loading, subscribe to ShortVideoRepository, hide loading and call the view. Unlike
 * the feedback flow, the result callback runs even when the server code is not success. On a
 * network error it receives null, so an attached view always gets a showShortVideo or showNotify
 * call to end its refresh.
 */
package com.lantavel.mfstudy.presenter

import android.text.TextUtils
import com.lantavel.mfstudy.callback.ShortVideoView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ShortVideoRepository

/**
 * Description: 短视频列表
 */
class ShortVideoListPresenter : BasePresenter<ShortVideoView.View2>() {
    /**
     * Created lazily and shared by both load methods.
     */
    private val videoModel by lazy { ShortVideoRepository() }


    /**
     * 获取短视频列表
     */
    fun loadShortVideoList(page: Int) {
        checkViewAttached()
        getView()?.showLoading(null)
        // Page size is fixed at 10; page is forwarded as given.
        val disposable = videoModel.getShortVideoList(page, 10).subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        val code = it.code
                        // The server message is only an extra note: showShortVideo still runs with
                        // whatever data came back, which may be null.
                        if (code != CommonCodes.SUCCESS)
                            it.msg?.let { msg -> showMessage(msg, code) }
                        showShortVideo(it.data)
                    }
                },
                {
                    getView()?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        // A null list tells the view the request failed.
                        showShortVideo(null)
                    }
                }
        )
        addDisposable(disposable)
    }

    fun loadNotify() {
        checkViewAttached()
        getView()?.showLoading(null)
        val disposable = videoModel.getShortVideoNotify().subscribe(
                {
                    getView()?.apply {
                        hideLoading()
                        val code = it.code
                        if (code != CommonCodes.SUCCESS)
                            it.msg?.let { msg -> showMessage(msg, code) }
                        try {
                            // count arrives as a string and the notice is shown only when it
                            // parses to a positive number: "3" gives showNotify(data), while "0",
                            // "" or null give showNotify(null). isEmpty runs first, so parseInt
                            // never sees null.
                            if (TextUtils.isEmpty(it.data?.count) || Integer.parseInt(it.data?.count) <= 0)
                                showNotify(null)
                            else
                                showNotify(it.data)
                        } catch (e: Exception) {
                            showNotify(null)
                        }
                    }
                },
                {
                    getView()?.apply {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                        showNotify(null)
                    }
                }
        )
        addDisposable(disposable)
    }
}
