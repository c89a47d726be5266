/*
 * Lists free study files from a search, shows whether each is already known to the download
 * manager, and lets the user start a download. Search results arrive in showItems, which loads the
 * stored download records for one fixed course key once and caches them in fileInfoList. It then
 * merges status and local path into the result items before handing them to the adapter. A
 * download click checks login and network rules before passing a built record to the download
 * manager, whose registered listener keeps fileInfoList in step and updates adapter rows as events
 * arrive.
 */
package com.lantavel.mfstudy.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.bean.ErrorCode
import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.showToast
import com.lantavel.mfstudy.callback.PlainView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.model.bean.SearchResultBean
import com.lantavel.mfstudy.net.ApiManager
import com.lantavel.mfstudy.net.download.DownloadManager
import com.lantavel.mfstudy.net.download.DownloadRepository
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean
import com.lantavel.mfstudy.presenter.ChapterPresenter
import com.lantavel.mfstudy.ui.activity.LoginActivity
import com.lantavel.mfstudy.ui.adapter.FreeFileListAdapter
import com.lantavel.mfstudy.ui.widget.MultipleStatusView
import java.lang.ref.WeakReference

class FreeFileFragment : SearchListFragment(), PlainView {

    /**
     * Created on first access, passing the application context rather than the fragment's own
     * context.
     */
    private val downloadManagerLazy = lazy { DownloadManager.getInstance(context?.applicationContext) }
    private val downloadProviderLazy = lazy { DownloadRepository.getInstance(context?.applicationContext) }

    /**
     * Built on first access and uses activity!!, so it must not be touched before the fragment is
     * attached.
     */
    private val resultAdapterLazy = lazy { FreeFileListAdapter(activity!!, ArrayList(), R.layout.item_free_file2) }
    private val presenterLazy = lazy { ChapterPresenter() }

    /**
     * Cached download records for the course key; null means not loaded yet, and showItems loads
     * them only while it is null.
     */
    private var fileInfoList: ArrayList<StudyFileInfoBean>? = null

    override fun initViews() {
        // The view must be set before super.onInit(), which may start loading and call back into
        // showItems.
        mPresenter.view = this
        super.initViews()
        setupListeners()
    }

    /**
     * Binds the adapter after the base setup; view!! requires the fragment's view to exist when
     * this runs.
     */
    override fun initRecyclerView() {
        super.initRecyclerView()
        // bind adapter
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            adapter = mResultAdapter
        }
    }

    private fun setupListeners() {
        mResultAdapter.setOnFileActionListener(object : FreeFileListAdapter.OnFileActionListener {
            // A missing token sends the user to login first. A logged-in user off Wi-Fi without
            // the download preference gets the dialog. Otherwise the file becomes a download
            // record and is passed to the manager.
            override fun onDownloadClick(file: FreeFileBean.DataBean, index: Int) {
                // 判断登录
                if (TextUtils.isEmpty(ApiManager.token)) {
                    val intent = Intent(activity, LoginActivity::class.java)
                    startIntent(intent)
                } else {
                    // 判断网络
                    if (!NetworkUtils.isWifiConnected(context!!) && !App.canDownloadPref) {
                        showWifiDownloadDialog()
                    } else {
                        val pb = StudyFileInfoBean.buildDownloadInfoByFreeFile(file, 2, 5)
                        downloadManager.download(pb)
                    }
                }
            }

            override fun onMessage(msg: String) {
                context?.showToast(msg)
            }
        })

        // Wrapped in a weak reference so the listener held by the download manager does not keep
        // this fragment reachable.
        downloadManager.addListener(FileStatusListener(this))
    }

    /**
     * Each callback that touches the UI resolves the weak reference first and does nothing once
     * the fragment has been collected.
     */
    private class FileStatusListener internal constructor(fragment: FreeFileFragment) : DownloadStateListener {

        private val fragmentRef: WeakReference<FreeFileFragment> = WeakReference(fragment)

        override fun onListReady(list: List<StudyFileInfoBean>?) {}

        override fun onPrepare(bean: StudyFileInfoBean?) {}

        /**
         * A waiting record is appended only if the cached list exists and lacks it, so a later
         * mergeDownloadStatus sees it without a reload. The row is then marked through
         * markDownloaded with the record's file id and path.
         */
        override fun onWait(pb: StudyFileInfoBean) {
            val fragment = fragmentRef.get()
            // sync list
            if (fragment != null
                    && fragment.fileInfoList?.contains(pb) == false) {
                fragment.fileInfoList?.add(pb)
            }
            // mark if possible
            fragment?.mResultAdapter?.markDownloaded(pb.fileID, pb.localPath)
        }

        override fun onStart3(bean: StudyFileInfoBean?) {

        }

        override fun onProgressChanged(bean: StudyFileInfoBean?, pos: Int) {}

        /**
         * On pause the matching row is marked through markSaved with the file id and local path.
         */
        override fun onPause(bean: StudyFileInfoBean) {
            val fileS = fragmentRef.get()
            fileS?.mResultAdapter?.markSaved(bean.fileID, bean.localPath)
        }

        override fun onFailed(bean: StudyFileInfoBean?, errCode: ErrorCode, errTips: String, s: String?) {
            // Only this one error code produces a message; every other failure is ignored here.
            if (errCode.value == ErrorCode.ERROR_SERVER_POP_UNKNOWN.value) {
                val fileS = fragmentRef.get()
                fileS?.showMessage("下载路径异常", CommonCodes.CODE_NORMAL)
            }
        }

        override fun onDelete(bean: StudyFileInfoBean?) {}

        override fun onStop(bean: StudyFileInfoBean?) {}

        override fun onComplete(bean: StudyFileInfoBean?) {
        }
    }

    /**
     * The base handling runs first. A null or empty list, or one whose first element is not a
     * free-file item, shows the empty state and stops; only that first element is checked before
     * the casts below.
     */
    override fun showItems(obj: ArrayList<*>?) {
        super.showItems(obj)
        if (obj == null || obj.size == 0 ||
                obj[0] !is FreeFileBean.DataBean) {
            // multi status view
            view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            return
        }
        if (fileInfoList == null) {
            // load download list
            downloadProvider.loadByCourse("-167168169", object : ListLoadedListener {
                override fun onListLoaded(list: List<StudyFileInfoBean>?) {
                    fileInfoList = list as ArrayList<StudyFileInfoBean>?
                    mergeDownloadStatus(obj as ArrayList<FreeFileBean.DataBean>)
                }
            })
        } else {
            mergeDownloadStatus(obj as ArrayList<FreeFileBean.DataBean>)
        }
    }

    /**
     * An empty relate_id becomes "0" with a fallback name, so such items can only match records
     * whose chapterID is "0". Each item takes status and localPath from the first record whose
     * chapterID, chapterChildID and fileID equal its relate_id, parent_id and id. For example,
     * relate_id 3, parent_id 7 and id 12 match only a 3/7/12 record, and unmatched items keep
     * their values. Items are changed in place, then the content state is shown and the adapter
     * data replaced.
     */
    private fun mergeDownloadStatus(obj: ArrayList<FreeFileBean.DataBean>) {
        // combine if available
        for (fb in obj) {
            if (fb is FreeFileBean.DataBean) {
                if (TextUtils.isEmpty(fb.relate_id)) {
                    fb.relate_id = "0"
                    fb.relate_name = "其他"
                }
            }
            if (fileInfoList != null) {
                for (p in fileInfoList!!) {
                    if (fb.relate_id == p.chapterID && (fb.parent_id == p.chapterChildID) && (fb.id == p.fileID)) {
                        fb.status = p.status
                        fb.localPath = p.localPath
                        break
                    }
                }
            }
        }
        // multi status view
        view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
        mResultAdapter.replaceData(obj)
    }

    /**
     * After the base load, starts a search of the downloadFile type.
     */
    override fun loadData() {
        super.loadData()
        search(SearchResultBean.SearchType.downloadFile)
    }

    private val downloadManager: DownloadManager
        get() = downloadManagerLazy.value

    private val downloadProvider: DownloadRepository
        get() = downloadProviderLazy.value

    private val mResultAdapter: FreeFileListAdapter
        get() = resultAdapterLazy.value

    private val mPresenter: ChapterPresenter
        get() = presenterLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(title: String): FreeFileFragment {
            return FreeFileFragment().apply {
                arguments = Bundle()
            }
        }
    }

}
