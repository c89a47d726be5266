/*
 * Loads a course's videos from the server and merges them with the download records already stored
 * for the same chapter child, so the view gets one list in server order. It also fetches a video's
 * sign data to fill in a record's download credentials and URL, and it can store a record. The
 * video repository and the download provider are created lazily and shared by all methods. Each
 * network request reports back through the attached view's callbacks, and its subscription is
 * passed to addDisposable.
 */
package com.lantavel.mfstudy.presenter

import android.content.Context
import android.text.TextUtils
import com.aliyun.player.source.VidAuth
import com.lantavel.mfstudy.callback.StudyFileCallback
import com.lantavel.mfstudy.event.FileParams
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.media.EventBus
import com.lantavel.mfstudy.model.VideoRepository
import com.lantavel.mfstudy.model.bean.CourseDetailBean
import com.lantavel.mfstudy.model.bean.VideoInfoBean
import com.lantavel.mfstudy.model.bean.VideoListBean
import com.lantavel.mfstudy.net.download.DownloadVideoProvider
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import io.reactivex.functions.Consumer

class CourseDownloadPresenter(context: Context) : BasePresenter<StudyFileCallback.Callback>() {
    /**
     * The provider is obtained with the application context, so the singleton does not hold onto
     * the Context passed to this presenter.
     */
    private val downloadVideoProvider: DownloadVideoProvider by lazy { DownloadVideoProvider.getInstance(context.applicationContext) }
    private val videoModel by lazy { VideoRepository() }

    fun loadCourseFiles(
        param: CourseDetailBean.CourseParam
    ) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = videoModel.getVideoList(param.fileID, "1")
            .subscribe(Consumer {
                view?.apply {
                    hideLoading()
                    when (it.code) {
                        CommonCodes.SUCCESS -> {
                            // A null or empty list is reported exactly like a failed request: the
                            // view gets onFileItems(null).
                            if (it.data != null && it.data!!.size > 0) {
                                // The callback receives the records already stored for this
                                // chapter and chapter child, and the merge below happens inside
                                // it.
                                downloadVideoProvider.loadByChapterChild(
                                    param.chapterID,
                                    param.chapterChildID
                                ) { list ->
                                    val lists = ArrayList<StudyFileInfoBean>()
                                    // Each server video produces exactly one entry: the first
                                    // stored record whose fileID equals the video id, or else a
                                    // new record. For example, server [a, b] with stored [b] gives
                                    // [new a, stored b]. Stored records that have no matching
                                    // server video are left out.
                                    it.data!!.forEach { video ->
                                        var contain = false
                                        for (item: StudyFileInfoBean in list)
                                            if (item.getFileID() == video.id) {
                                                lists.add(item)
                                                contain = true
                                                break
                                            }
                                        if (!contain) {
                                            var size = 0L
                                            if (!TextUtils.isEmpty(video.file_size)) {
                                                try {
                                                    // For example, "1048576" parses to 1048576, while
                                                    // "12MB" throws and leaves the size at 0.
                                                    size = java.lang.Long.parseLong(video.file_size!!)
                                                } catch (e: Exception) {
                                                    // an unparsable size is treated as 0
                                                }
                                            }
                                            // The new record is only built from the course
                                            // parameters, title, id and size; it is not written to
                                            // the provider here.
                                            lists.add(
                                                StudyFileInfoBean.buildDownloadInfoByCourseParam(
                                                    param,
                                                    video.title,
                                                    video.id,
                                                    1,
                                                    size,
                                                    5
                                                )
                                            )
                                        }
                                    }
                                    if (lists.size > 0) {
                                        onFileItems(lists)
                                    } else {
                                        onFileItems(null)
                                    }
                                }
                            } else {
                                onFileItems(null)
                            }

                        }
                        else -> {
                            // When the code is not SUCCESS, a message is shown only if msg is
                            // non-null, but the view always receives a null list so it can react
                            // to the failure.
                            it.msg?.let { s ->
                                showMessage(s, it.code)
                            }
                            onFileItems(null)
                        }
                    }
                }
            }, Consumer {
                view?.let { view ->
                    view.hideLoading()
                    // NetErrors turns the throwable into display text, and NetErrors.errorCode
                    // supplies the code that goes with it.
                    view.showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    view.onFileItems(null)
                }
            })
        addDisposable(disposable)
    }


    /**
     * Fetches the video's info for this record and fills in the vid, play auth, VidAuth object and
     * download URL. The filled record is then returned with its list position. If the code is not
     * SUCCESS or data is null, onFileItem is never called.
     */
    fun prepareVideoDownload(downloadInfo: StudyFileInfoBean, position: Int) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable =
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
                                    downloadInfo.setUrl(data.download_url)
                                    onFileItem(downloadInfo, position)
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

    fun saveDownloadInfo(storeType: Int, info: StudyFileInfoBean) {
        // Only storeType 1 is stored, in the video provider. Any other value skips storage, but
        // the FileParams event with the id and local path is still posted.
        when (storeType) {
            1 -> downloadVideoProvider.addFileInfo(info)
        }
        EventBus.post(FileParams(info.getFileID(), info.getLocalPath()))
    }

    /**
     * Copies the video id and play auth from the response's sign object into a new VidAuth.
     */
    private fun buildVidAuth(bean: VideoInfoBean.DataBean): VidAuth {
        return VidAuth().apply {
            setVid(bean.sign.video_video_id)
            setPlayAuth(bean.sign.playAuth)
        }
    }

}
