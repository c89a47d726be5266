/*
 * Backs the download screen for two kinds of records: storeType 1 means videos, held by
 * DownloadVideoProvider, and storeType 2 means documents, held by DownloadRepository. It lists the
 * stored records for a chapter and chapter child, split by whether they are complete. Before a
 * download starts, it fills in a record's video credentials from VideoRepository or its document
 * URL from DocModel. It also saves or removes records by type. Results go back to the view through
 * callbacks, and a list position is included so the view can update that row.
 */
package com.lantavel.mfstudy.presenter

import android.content.Context
import com.aliyun.player.source.VidAuth
import com.lantavel.mfstudy.callback.StudyFileDownloadCallback
import com.lantavel.mfstudy.download.PageType
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.DocModel
import com.lantavel.mfstudy.model.VideoRepository
import com.lantavel.mfstudy.model.bean.DocListBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.net.download.DownloadRepository
import com.lantavel.mfstudy.net.download.DownloadVideoProvider
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import io.reactivex.functions.Consumer

class DownloadPresenter(context: Context) : BasePresenter<StudyFileDownloadCallback.Callback>() {
    private val downloadVideoProvider by lazy { DownloadVideoProvider.getInstance(context.applicationContext) }
    private val downloadDocProvider by lazy { DownloadRepository.getInstance(context.applicationContext) }
    private val videoModel by lazy { VideoRepository() }
    private val docModel by lazy { DocModel() }


    /**
     * Works like the course version but does not set a download URL, and it reports the filled
     * record through onFileProgress instead.
     */
    fun prepareVideoDownload(downloadInfo: StudyFileInfoBean, position: Int) {
        checkViewAttached()
        view?.showLoading(null)
        var disposable =
            videoModel.getVideoInfo(downloadInfo.getFileID().toString())
                .subscribe(Consumer {
                    view?.apply {
                        hideLoading()
                        when (it.code) {
                            CommonCodes.SUCCESS ->
                                it.data?.let { data ->
                                    val vid = buildVidAuth(data)
                                    downloadInfo.setVid(vid.getVid())
                                    downloadInfo.setAuth(vid.getPlayAuth())
                                    downloadInfo.setVidAuth(vid)
                                    onFileProgress(downloadInfo, position)
                                }
                            else -> it.msg?.let { s ->
                                showMessage(s, it.code)
                            }
                        }
                    }
                }, Consumer {
                    view?.let { view ->
                        view.hideLoading()
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    /**
     * Looks up the document's download URL in the chapter's document list, using the record's
     * chapter child id.
     */
    fun prepareDocDownload(downloadInfo: StudyFileInfoBean, position: Int) {
        checkViewAttached()
        view?.showLoading(null)
        var disposable =
            docModel.getDocListByChapter(downloadInfo.getChapterChildID())
                .subscribe(Consumer {
                    view?.apply {
                        hideLoading()
                        when (it.code) {
                            CommonCodes.SUCCESS ->
                                it.data?.let { data ->
                                    // stop at the first entry that supplies the download url
                                    var contain = false
                                    for (doc in data) {
                                        val children = doc.children
                                        // An entry with children is matched only through those
                                        // children. A child matches when its chapter_id equals the
                                        // record's fileID and its URL is non-null. The `continue`
                                        // skips the parent's own id check. For example, children
                                        // [{chapter_id 7, url u}] with fileID 7 sets url u.
                                        if (null != children && children.size > 0) {
                                            for (chapter in children) {
                                                if (chapter.chapter_id == downloadInfo.getFileID()
                                                    && chapter.download_url != null
                                                ) {
                                                    downloadInfo.setUrl(chapter.download_url)
                                                    contain = true
                                                    break
                                                }
                                            }
                                            if (contain)
                                                break
                                            continue
                                        }
                                        // An entry without children (null or empty) is compared
                                        // against the chapter child id instead. Unlike the child
                                        // branch, this match does not check that the URL is
                                        // non-null.
                                        if (doc.chapter_id == downloadInfo.getChapterChildID()) {
                                            downloadInfo.setUrl(doc.download_url)
                                            contain = true
                                            break
                                        }
                                    }
                                    // If nothing matched, the view gets only hideLoading and no
                                    // status callback.
                                    if (contain)
                                        onFileStatus(downloadInfo, position)
                                }
                            else -> it.msg?.let { s ->
                                showMessage(s, it.code)
                            }
                        }
                    }
                }, Consumer {
                    view?.let { view ->
                        view.hideLoading()
                        view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)
    }

    fun loadChapterFiles(
        action: PageType,
        storeType: Int,
        courseID: String,
        chapterID: String,
        chapterChildID: String,
    ) {
        checkViewAttached()
        // Only DOWNLOAD_ING asks for incomplete records; every other PageType lists completed
        // ones.
        val isComplete = action != PageType.DOWNLOAD_ING
        // Any storeType other than 1 or 2 leaves the view with no callback.
        when (storeType) {
            1 -> view?.apply {
                downloadVideoProvider.loadByChapter(
                    chapterID,
                    chapterChildID,
                    isComplete
                ) {
                    // The callback's records are copied into a new ArrayList before they are
                    // passed to the view.
                    val list = ArrayList<StudyFileInfoBean>().apply {
                        addAll(it)
                    }
                    onFileList(list)
                }
            }
            2 -> view?.apply {
                // Document records come back directly from filterBeans, with no callback in
                // between.
                onFileList(downloadDocProvider.filterBeans(chapterID, chapterChildID, isComplete))
            }
        }

    }

    /**
     * The record is stored under its type, and then showResult is sent for every storeType
     * whenever a view is attached.
     */
    fun saveDownloadInfo(storeType: Int, info: StudyFileInfoBean) {
        when (storeType) {
            1 -> downloadVideoProvider.addFileInfo(info)
            2 -> downloadDocProvider.addBean(info)
        }
        view?.showResult(info.getFileID(), info.getLocalPath())
    }

    /**
     * Despite its name, this method removes the given records from the store for that type. Other
     * storeType values do nothing.
     */
    fun saveDownloadInfos(storeType: Int, items: ArrayList<StudyFileInfoBean>) {
        when (storeType) {
            1 -> downloadVideoProvider.removeFileInfos(items)
            2 -> downloadDocProvider.removeAllBeans(items)
        }
    }

    /**
     * Builds a VidAuth from the response's sign data, the same way the course presenter does.
     */
    private fun buildVidAuth(bean: VideoInfoBean.DataBean): VidAuth {
        return VidAuth().apply {
            setVid(bean.sign.video_video_id)
            setPlayAuth(bean.sign.playAuth)
        }
    }

}
