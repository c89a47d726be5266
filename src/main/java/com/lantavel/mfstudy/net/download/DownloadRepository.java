/*
 * Caches the beans of the document download manager for one screen and filters them by course,
 * chapter, child or completion. Each load clears the cache at once and fills it when the manager's
 * query calls back on the UI thread, so filterBeans, containsBean and addBean see only what the
 * latest callback added. Removal goes through the manager, which cancels the task and deletes the
 * file and its row.
 */
package com.lantavel.mfstudy.net.download;

import android.content.Context;

import com.lantavel.mfstudy.net.download.callback.ListLoadedListener;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadRepository {

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private volatile static DownloadRepository instance;

    private DownloadManager downloader;
    /**
     * Read only in the constructor, to get the manager.
     */
    private WeakReference<Context> contextRef;
    /**
     * null until the first load or filter, and replaced at every load.
     */
    private List<StudyFileInfoBean> beans;

    private DownloadRepository(Context context) {
        contextRef = new WeakReference<>(context);
        downloader = DownloadManager.getInstance(contextRef.get());
    }

    public static DownloadRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadRepository.class) {
                if (instance == null) {
                    instance = new DownloadRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * The cache keeps every loaded bean, and only the beans whose course id equals courseId are
     * returned. A bean with a null course id throws NullPointerException.
     */
    public void loadByCourse(final String courseId, final ListLoadedListener listener) {
        beans = new ArrayList<>();
        downloader.queryTasks(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> beans) {
                DownloadRepository.this.beans.addAll(beans);
                removeDuplicates();
                ArrayList<StudyFileInfoBean> courseBeans = new ArrayList<>();
                for (StudyFileInfoBean bean : DownloadRepository.this.beans) {
                    if (bean.getCourseID().equals(courseId)) {
                        courseBeans.add(bean);
                    }
                }
                listener.onListLoaded(courseBeans);
            }
        });
    }

    /**
     * Only beans whose chapter and child ids match are cached, and beans with null ids are
     * skipped. The cache list itself is returned, so later edits to the cache show up in the
     * caller's list.
     */
    public void loadByChapter(final String chapterId, final String chapterChildId, final ListLoadedListener callback) {
        beans = new ArrayList<>();
        downloader.queryTasks(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> beans) {
                for (StudyFileInfoBean bean : beans) {
                    if (bean.getChapterID() != null && bean.getChapterID().equals(chapterId)) {
                        if (bean.getChapterChildID() != null && bean.getChapterChildID().equals(chapterChildId))
                            DownloadRepository.this.beans.add(bean);
                    }
                }
                removeDuplicates();
                callback.onListLoaded(DownloadRepository.this.beans);
            }
        });
    }

    public void clear() {
    }

    /**
     * chapterId and chapterChildId must be non-null. Example: chapter "5", child "-1",
     * isDownloaded true returns every complete bean in chapter 5.
     */
    public ArrayList<StudyFileInfoBean> filterBeans(final String chapterId, final String chapterChildId, boolean isDownloaded) {
        if (beans == null) {
            beans = new ArrayList<>();
        }
        ArrayList<StudyFileInfoBean> result = new ArrayList<>();
        for (StudyFileInfoBean bean : beans) {
            if (chapterId.equals(bean.getChapterID()) && bean.getIsComplete() == isDownloaded) {
                // "-1" selects every child of the chapter
                if (chapterChildId.equals("-1")) {
                    result.add(bean);
                } else if (chapterChildId.equals(bean.getChapterChildID())) {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the first of each group of equal beans, in their original order. Example: [A, B, A2]
     * with A2 equal to A becomes [A, B].
     */
    public void removeDuplicates() {
        Set<Object> seen = new HashSet<>();
        List<StudyFileInfoBean> newBeans = new ArrayList<>();
        for (StudyFileInfoBean bean : beans) {
            if (seen.add(bean)) {
                newBeans.add(bean);
            }
        }
        beans.clear();
        beans.addAll(newBeans);
    }

    public void addBean(StudyFileInfoBean bean) {
        if (containsBean(bean)) {
            return;
        }
        if (beans != null) {
            beans.add(bean);
        }
    }

    public boolean containsBean(StudyFileInfoBean bean) {
        if (beans == null) {
            return false;
        }
        for (StudyFileInfoBean info : beans) {
            if (bean.equals(info)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The manager deletes the bean only while a cache exists. delete marks it status 8, so a
     * second call on the same bean does nothing more.
     */
    public void removeBean(StudyFileInfoBean mBean) {
        if (beans != null) {
            downloader.delete(mBean);
            beans.remove(mBean);
        }
    }

    /**
     * dBeans must not be the cached list returned by loadByChapter, because removeBean removes
     * from that list during the loop and ArrayList then throws ConcurrentModificationException.
     */
    public void removeAllBeans(ArrayList<StudyFileInfoBean> dBeans) {
        for (StudyFileInfoBean bean : dBeans) {
            removeBean(bean);
        }
    }
}
