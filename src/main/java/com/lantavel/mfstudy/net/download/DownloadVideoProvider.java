/*
 * Process-wide singleton that keeps a working list of StudyFileInfoBean records read from
 * DownloadVideoManager and hands out filtered views of it. Each load method resets or clears
 * fileInfos, asks the store for rows through a callback, removes duplicates, and passes its
 * listener either the shared list itself or a new filtered copy. fileInfos is shared by every
 * load, so each load overwrites what the previous one gathered. addFileInfo, containsFileInfo and
 * removeFileInfo work on whatever the last load left, and removal also deletes the record from the
 * store.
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

/**
 * 下载器
 */

public class DownloadVideoProvider {

    /**
     * volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile DownloadVideoProvider instance = null;

    private List<StudyFileInfoBean> fileInfos;

    /**
     * Read only in the constructor to get the store; contexts passed to later getInstance calls
     * are ignored.
     */
    private WeakReference<Context> contextRef;

    private DownloadVideoManager store;

    private DownloadVideoProvider(Context context) {
        contextRef = new WeakReference<>(context);
        store = DownloadVideoManager.getInstance(contextRef.get());
    }

    /**
     * Only the first caller's context is used; later calls return the same instance.
     */
    public static DownloadVideoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadVideoProvider.class) {
                if (instance == null) {
                    instance = new DownloadVideoProvider(context);
                }
            }
        }
        return instance;
    }

    /**
     * The listener receives the shared fileInfos itself, not a copy, so later add, remove or clear
     * calls change the list it holds.
     */
    public void loadAll(final ListLoadedListener listener) {
        fileInfos = new ArrayList<>();
        store.queryTasks(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> infos) {
                fileInfos.addAll(infos);
                removeDuplicateEntries();
                listener.onListLoaded(fileInfos);
            }
        });
    }

    /**
     * Keeps only beans whose course ID equals courseId; every bean needs a non-null course ID, or
     * equals throws.
     */
    public void loadByCourse(final String courseId, final ListLoadedListener listener) {
        fileInfos = new ArrayList<>();
        store.queryTasks(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> infos) {
                fileInfos.addAll(infos);
                removeDuplicateEntries();
                ArrayList<StudyFileInfoBean> courseInfos = new ArrayList<>();
                for (StudyFileInfoBean bean : fileInfos) {
                    if (bean.getCourseID().equals(courseId)) {
                        courseInfos.add(bean);
                    }
                }
                listener.onListLoaded(courseInfos);
            }
        });
    }

    /**
     * Uses the store's course-level query, then cuts the result to one record per course.
     */
    public void loadUniqueCourses(final ListLoadedListener listener) {
        fileInfos = new ArrayList<>();
        store.queryCourseFileInfos(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> infos) {
                fileInfos.addAll(infos);
                keepPreferredPerCourse();
                listener.onListLoaded(fileInfos);
            }
        });
    }

    /**
     * Creates an empty list on first use, so this getter never returns null.
     */
    public List<StudyFileInfoBean> getFileInfos() {
        if (fileInfos == null) {
            fileInfos = new ArrayList<>();
        }
        return fileInfos;
    }

    /**
     * Unlike the earlier loads, this clears the existing list in place, so a list already handed
     * out by loadAll or loadUniqueCourses is emptied too. chapterChildId "-1" accepts every child
     * of the chapter; any other value must match exactly and must not be null. isComplete must
     * also match, and beans with a null chapter ID are skipped.
     */
    public void loadByChapter(final String chapterId, final String chapterChildId, final boolean isComplete, final ListLoadedListener listener) {

        if (fileInfos == null) {
            fileInfos = new ArrayList<>();
        } else {
            fileInfos.clear();
        }
        store.queryTasks(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> infos) {
                fileInfos.addAll(infos);
                removeDuplicateEntries();
                ArrayList<StudyFileInfoBean> chapterInfos = new ArrayList<>();
                for (StudyFileInfoBean bean : fileInfos) {
                    if (bean.getChapterID() != null && bean.getChapterID().equals(chapterId) && bean.getIsComplete() == isComplete) {
                        if (chapterChildId.equals("-1")) {
                            chapterInfos.add(bean);
                        } else {
                            if (chapterChildId.equals(bean.getChapterChildID())) {
                                chapterInfos.add(bean);
                            }
                        }
                    }
                }
                listener.onListLoaded(chapterInfos);
            }
        });
    }

    /**
     * Same chapter and child filter as loadByChapter, but without the completion check.
     */
    public void loadByChapterChild(final String chapterId, final String chapterChildId, final ListLoadedListener listener) {
        if (fileInfos == null) {
            fileInfos = new ArrayList<>();
        } else {
            fileInfos.clear();
        }
        store.queryTasks(new ListLoadedListener() {
            @Override
            public void onListLoaded(List<StudyFileInfoBean> infos) {
                fileInfos.addAll(infos);
                removeDuplicateEntries();
                ArrayList<StudyFileInfoBean> chapterInfos = new ArrayList<>();
                for (StudyFileInfoBean bean : fileInfos) {
                    if (bean.getChapterID() != null && bean.getChapterID().equals(chapterId)) {
                        if (chapterChildId.equals("-1")) {
                            chapterInfos.add(bean);
                        } else {
                            if (chapterChildId.equals(bean.getChapterChildID())) {
                                chapterInfos.add(bean);
                            }
                        }
                    }
                }
                listener.onListLoaded(chapterInfos);
            }
        });
    }

    /**
     * Keeps the first of each group of equal beans, in their original order, as decided by
     * StudyFileInfoBean's equals and hashCode; [A, B, A2] with A2 equal to A gives [A, B]. The
     * list is refilled in place, so callers holding it see the result.
     */
    public void removeDuplicateEntries() {
        Set<StudyFileInfoBean> seenElements = new HashSet<>();
        List<StudyFileInfoBean> uniqueElements = new ArrayList<>();
        for (StudyFileInfoBean element : fileInfos) {
            if (seenElements.add(element)) {
                uniqueElements.add(element);
            }
        }
        fileInfos.clear();
        fileInfos.addAll(uniqueElements);
    }

    /**
     * 每个课程只保留一条，优先保留文件类型为 1 的记录
     */
    public void keepPreferredPerCourse() {
        Set<String> seenCourses = new HashSet<>();
        List<StudyFileInfoBean> uniqueElements = new ArrayList<>();
        for (StudyFileInfoBean element : fileInfos) {
            // Only the first bean of each course gets here. A non-video bean is replaced by the
            // course's first VIDEO bean found anywhere in the list, even a later one; for example,
            // [c1 doc, c1 video, c2 doc] becomes [c1 video, c2 doc].
            if (seenCourses.add(element.getCourseID())) {
                if (element.getFileType() == StudyFileInfoBean.VIDEO) {
                    uniqueElements.add(element);
                } else {
                    boolean isNew = true;
                    for (StudyFileInfoBean info : fileInfos) {
                        if (element.getCourseID().equals(info.getCourseID())) {
                            if (info.getFileType() == StudyFileInfoBean.VIDEO) {
                                uniqueElements.add(info);
                                isNew = false;
                                break;
                            }
                        }
                    }
                    if (isNew) {
                        uniqueElements.add(element);
                    }
                }
            }
        }
        for (StudyFileInfoBean bean : uniqueElements) {
            for (StudyFileInfoBean fileInfo : fileInfos) {
                if (bean.getCourseID().equals(fileInfo.getCourseID())) {
                    if (fileInfo.getFileType() == StudyFileInfoBean.VIDEO) {
                        break;
                    }
                }
            }
        }
        fileInfos.clear();
        fileInfos.addAll(uniqueElements);
    }

    /**
     * Does nothing before any load has created the list. Duplicates are judged by format, quality
     * and vid, not by equals.
     */
    public void addFileInfo(StudyFileInfoBean fileInfo) {
        if (containsFileInfo(fileInfo)) {
            return;
        }
        if (fileInfos != null)
            fileInfos.add(fileInfo);
    }

    /**
     * A null argument gives false; otherwise its format, quality and vid must be non-null.
     */
    public boolean containsFileInfo(StudyFileInfoBean fileInfo) {
        if (fileInfos == null) {
            return false;
        }
        for (StudyFileInfoBean info : fileInfos) {
            if (null != fileInfo
                    && fileInfo.getFormat().equals(info.getFormat())
                    && fileInfo.getQuality().equals(info.getQuality())
                    && fileInfo.getVid().equals(info.getVid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * If no load has run yet, nothing is removed, not even from the store. List removal uses
     * equals and drops only the first match.
     */
    public void removeFileInfo(StudyFileInfoBean fileInfo) {
        if (fileInfos != null) {
            store.delete(fileInfo);
            fileInfos.remove(fileInfo);
        }
    }

    public void removeFileInfos(ArrayList<StudyFileInfoBean> beans) {
        for (StudyFileInfoBean bean : beans) {
            removeFileInfo(bean);
        }
    }

    public void release() {

    }

}
