/*
 * Loads downloaded video or document records for one course from two lazily created singleton
 * stores, built from the application context, and delivers the list to the view. loadFiles shows a
 * loading indicator and hides it when the list arrives, while fetchFiles delivers results without
 * one. A separate five-second interval subscription keeps calling onStudyFilesEmpty until
 * stopPolling or detachView ends it, and detachView also releases both stores.
 */
package com.lantavel.mfstudy.presenter

import android.content.Context
import com.lantavel.mfstudy.callback.StudyFileListCallback
import com.lantavel.mfstudy.net.download.DownloadRepository
import com.lantavel.mfstudy.net.download.DownloadVideoProvider
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 下载对象的presenter
 * 1.加载视频文件下载对象列表
 * 2.加载文档文件下载对象列表
 */

class DownloadPresenter2(context: Context) : BasePresenter<StudyFileListCallback.Callback>() {
    private val downloadVideoProvider: DownloadVideoProvider by lazy {
        DownloadVideoProvider.getInstance(context.applicationContext)
    }
    private val downloadDocProvider: DownloadRepository by lazy {
        DownloadRepository.getInstance(context.applicationContext)
    }
    /**
     * Holds the polling subscription. It is never passed to addDisposable, so stopPolling and
     * detachView dispose it directly.
     */
    private var disposable: Disposable? = null
    // 1 视频 2 文档
    fun loadFiles(type: Int, courseID: String) {
        checkViewAttached()
        getView()?.showLoading(null)
        // Type 1 reads the video store and type 2 the document store. Any other value loads
        // nothing.
        when (type) {
            1 -> {
                downloadVideoProvider.loadByCourse(courseID, ListLoadedListener {
                    getView()?.hideLoading()
                    getView()?.onStudyFiles(it)
                })
            }
            2 -> {
                downloadDocProvider.loadByCourse(courseID, ListLoadedListener {
                    getView()?.hideLoading()
                    getView()?.onStudyFiles(it)
                })
            }
        }
    }

    fun fetchFiles(type: Int, courseID: String){
        checkViewAttached()
        when (type) {
            1 -> {
                downloadVideoProvider.loadByCourse(courseID, ListLoadedListener {
                    getView()?.onStudyFiles(it)
                })
            }
            2 -> {
                downloadDocProvider.loadByCourse(courseID, ListLoadedListener {
                    getView()?.onStudyFiles(it)
                })
            }
        }
    }

    // 轮询
    fun isViewAttached() {
        // Returns early while a live subscription exists, so repeated calls never start a second
        // timer.
        val disposable = this.disposable
        if (disposable != null && !disposable.isDisposed) {
            return
        }
        // Ticks start at once and then repeat every 5 seconds, at 0 s, 5 s, 10 s and so on. Each
        // tick is delivered on the main thread.
        this.disposable = Observable.interval(0, 5, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Long> {
            override fun accept(t: Long) {
                getView()?.onStudyFilesEmpty()
            }
        })
    }

    // 结束轮询
    fun stopPolling() {
        val disposable = this.disposable
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
            this.disposable = null
        }
    }

    // 结束page
    override fun detachView() {
        downloadVideoProvider.release()
        downloadDocProvider.clear()
        stopPolling()
        super.detachView()
    }
}
