package com.lantavel.mfstudy.net.download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lantavel.mfstudy.cache.DaoManager;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener;
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.util.List;

/**
 * Downloads course videos from the URL the server gives, with the same queues, tasks and database
 * rows as the document downloads, into the "video" folder.
 */
public class DownloadVideoManager extends DownloadManager {

    private volatile static DownloadVideoManager instance;

    /**
     * The listener given by the last setDownloadStateListener call.
     */
    private DownloadStateListener stateListener;

    private DownloadVideoManager(Context context) {
        super(context, "video", StudyFileInfoBean.VIDEO);
    }

    public static DownloadVideoManager getInstance(Context context) {
        // Only the context of the first call is used; later calls get the existing instance
        // whatever context they pass.
        if (instance == null) {
            synchronized (DownloadVideoManager.class) {
                if (instance == null) {
                    instance = new DownloadVideoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Videos are told apart by vid plus quality (see StudyFileInfoBean.equals), so a file taken
     * straight from its URL is marked as the original quality ("OD") with the URL's extension as
     * its format.
     */
    @Override
    public void download(StudyFileInfoBean info) {
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            if (TextUtils.isEmpty(info.getQuality())) {
                info.setQuality("OD");
            }
            if (TextUtils.isEmpty(info.getFormat())) {
                info.setFormat(MimeTypeMap.getFileExtensionFromUrl(info.getUrl()));
            }
        }
        super.download(info);
    }

    /**
     * Replaces the listener set by the previous call; listeners added with addListener stay.
     */
    public void setDownloadStateListener(DownloadStateListener listener) {
        // The previous listener is removed first, so only one listener set this way is registered
        // at a time.
        listeners.remove(stateListener);
        stateListener = listener;
        addListener(listener);
    }

    /**
     * Loads every stored download row, of any file type, for the list of downloaded courses. The
     * list is built on a background thread and delivered on the UI thread.
     */
    public void queryCourseFileInfos(final ListLoadedListener callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                @SuppressWarnings("unchecked")
                final List<StudyFileInfoBean> beans = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao().loadAll();
                // The database read stays on the background thread. The callback runs on the UI
                // thread, so it may touch views.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onListLoaded(beans);
                        }
                    }
                });
            }
        });
    }
}
