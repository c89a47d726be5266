/*
 * Runs and tracks downloads of study documents, saving each file under a folder path built from
 * its course, chapter and child ids, and storing each bean's state in the greenDAO
 * StudyFileInfoBean table. download() starts a DownloadTask while fewer than maxConcurrent beans
 * are active, and otherwise puts the bean in the waiting queue. Every task event goes through the
 * private listener. It moves the bean between the inherited queues, sets its status (3 waiting, 4
 * active, 5 paused, 6 done, 8 deleting), saves the row and passes the event on to the registered
 * listeners. A finished, paused or deleted download frees a slot, and startNextWaiting then starts
 * the head of the waiting queue.
 */
package com.lantavel.mfstudy.net.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.aliyun.player.bean.ErrorCode;
import com.greendao.gen.StudyFileInfoBeanDao;
import com.lantavel.mfstudy.UtilsKt;
import com.lantavel.mfstudy.cache.DaoManager;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.media.FileUtils;
import com.lantavel.mfstudy.media.StorageUtils;
import com.lantavel.mfstudy.net.download.callback.DownloadDoneListener;
import com.lantavel.mfstudy.net.download.callback.DownloadErrorListener;
import com.lantavel.mfstudy.net.download.callback.DownloadProgressListener;
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener;
import com.lantavel.mfstudy.net.download.callback.ListLoadedListener;
import com.lantavel.mfstudy.net.download.callback.ReadyListener;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Singleton that manages document files. The context, basePath, queues, listeners, maxConcurrent
 * and lastNotifyTime used here are inherited from DownloadQueues.
 */
public class DownloadManager extends DownloadQueues {

    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private volatile static DownloadManager instance;

    /**
     * Keyed by bean, so lookups depend on the bean's equals and hashCode. Pausing keeps the entry,
     * so a later download reuses the task. markFailed and removeFromAllQueues drop it, so the next
     * start builds a new task.
     */
    private LinkedHashMap<StudyFileInfoBean, DownloadTask> tasks = new LinkedHashMap<>();

    /** fileType of the rows this manager reloads: DOC here, VIDEO in DownloadVideoManager. */
    private final int fileType;

    /**
     * Each callback first updates the queues and status, then saves the row if the bean has a key,
     * then relays the event. onWait, onProgressChanged, onStart3, onPause and onFailed relay on
     * the UI thread. onComplete and onDelete relay on the calling thread.
     */
    private DownloadStateListener listener = new DownloadStateListener() {
        @Override
        public void onWait(final StudyFileInfoBean bean) {
            // Runs before the save so the stored row already has status 4.
            markDownloading(bean);
            StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
            QueryBuilder<StudyFileInfoBean> queryBuilder = studyFileInfoBeanDao.queryBuilder();
            // A stored row of this file type with the same course, chapter, child and file ids counts
            // as the same file. The bean takes that row's id so the row is updated and no
            // duplicate is inserted.
            queryBuilder.where(StudyFileInfoBeanDao.Properties.FileType.eq(fileType));
            boolean contains = false;
            // All rows of this type are loaded and compared in memory. isSameFile calls equals on
            // the stored row's ids, so each stored row needs non-null course, chapter, child and
            // file ids.
            List<StudyFileInfoBean> infoBeans = queryBuilder.list();
            for (StudyFileInfoBean infoBean : infoBeans) {
                contains = isSameFile(infoBean, bean);
                if (contains) {
                    bean.setId(infoBean.getId());
                    break;
                }
            }
            if (contains) {
                studyFileInfoBeanDao.update(bean);
            } else {
                // greenDAO insert gives the bean its key. From then on the hasKey checks in the
                // other callbacks pass and they update this row.
                studyFileInfoBeanDao.insert(bean);
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : DownloadManager.this.listeners) {
                        listener.onWait(bean);
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(final StudyFileInfoBean bean, final int progress) {
            // The save and the free-space check run off the caller's thread. lastNotifyTime is
            // shared by every bean, so all downloads use one two-second timer between them.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // persist progress and check free space at most every two seconds
                    Date now = new Date();
                    // Example: the first tick saves because lastNotifyTime is 0. A tick 1500 ms
                    // after the last save is skipped, and one 2100 ms after it saves again.
                    if (lastNotifyTime == 0 || now.getTime() - lastNotifyTime > 2000) {
                        StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
                        if (studyFileInfoBeanDao.hasKey(bean)) {
                            studyFileInfoBeanDao.update(bean);
                        }
                        // On low space every active task is cancelled, and each cancel reports
                        // onStart3. Each listener then gets one "memory_less" failure, for the
                        // bean whose progress triggered the check.
                        if (StorageUtils.isLowSpace(context, basePath)) {
                            pauseAll(activeQueue);
                            pauseAll(waitingQueue);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (DownloadStateListener listener : DownloadManager.this.listeners) {
                                        listener.onFailed(bean, ErrorCode.ERROR_UNKNOWN_ERROR, "memory_less", null);
                                    }
                                }
                            });
                        }
                        lastNotifyTime = new Date().getTime();
                    }
                }
            });
            // The UI relay runs on every tick and is not throttled like the save.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : DownloadManager.this.listeners) {
                        // The status is set back to 4 on every tick while the bean is still
                        // active, because other handlers may have changed it in the meantime.
                        if (activeQueue.contains(bean)) {
                            bean.setStatus(4);
                        }
                        listener.onProgressChanged(bean, progress);
                    }
                }
            });
        }

        @Override
        public void onStart3(final StudyFileInfoBean bean) {
            // Moves the bean to pausedQueue with status 5 and keeps its task in tasks, so the next
            // download resumes with the same task.
            markStopped(bean);
            StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
            if (studyFileInfoBeanDao.hasKey(bean)) {
                studyFileInfoBeanDao.update(bean);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : DownloadManager.this.listeners) {
                        listener.onStart3(bean);
                    }
                }
            });
        }

        @Override
        public void onStop(final StudyFileInfoBean bean) {
        }

        @Override
        public void onPause(final StudyFileInfoBean bean) {
            // Marks the bean done (completedQueue, status 6) and starts the next waiting bean,
            // before the task lookup. With no task the bean stays marked done but its row is not
            // updated.
            markDownloaded(bean);
            DownloadTask task = tasks.get(bean);
            if (task == null) {
                return;
            }
            // Stores the task's target path so deleteTask can later remove the file.
            bean.setLocalPath(task.getTargetPath());
            StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
            if (studyFileInfoBeanDao.hasKey(bean)) {
                studyFileInfoBeanDao.update(bean);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : DownloadManager.this.listeners) {
                        listener.onPause(bean);
                    }
                }
            });
        }

        @Override
        public void onFailed(final StudyFileInfoBean bean, final ErrorCode code, final String message, final String extra) {
            markFailed(bean, code, message);
            StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
            if (studyFileInfoBeanDao.hasKey(bean)) {
                studyFileInfoBeanDao.update(bean);
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : DownloadManager.this.listeners) {
                        listener.onFailed(bean, code, message, extra);
                    }
                }
            });
        }

        @Override
        public void onComplete(final StudyFileInfoBean bean) {
            // Reached from download when every slot is taken. The bean waits with status 3, and
            // its row is not saved here.
            markWaiting(bean);
            for (DownloadStateListener listener : DownloadManager.this.listeners) {
                listener.onComplete(bean);
            }
        }

        @Override
        public void onDelete(final StudyFileInfoBean bean) {
            // Drops the bean from every queue and from tasks, then deletes its row.
            removeFromAllQueues(bean);
            StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
            if (studyFileInfoBeanDao.hasKey(bean)) {
                studyFileInfoBeanDao.delete(bean);
            }
            for (DownloadStateListener listener : DownloadManager.this.listeners) {
                listener.onDelete(bean);
            }
        }

        @Override
        public void onPrepare(StudyFileInfoBean bean) {
        }

        @Override
        public void onListReady(List<StudyFileInfoBean> beans) {
        }
    };

    /**
     * Example: folder "doc" gives a basePath ending in "doc" plus a separator, inside the app's
     * external Downloads directory.
     */
    protected DownloadManager(Context context, String folder, int fileType) {
        this.context = context;
        this.fileType = fileType;
        // Files are saved under the app's external Downloads directory, in the given subfolder
        // ("doc" for documents).
        basePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + folder + File.separator;
        if (!TextUtils.isEmpty(basePath)) {
            File saveFile = new File(this.basePath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
        }
    }

    /**
     * The context from the first call is kept. Later calls return the same document manager
     * whatever context they pass.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context, "doc", StudyFileInfoBean.DOC);
                }
            }
        }
        return instance;
    }

    /**
     * Returns early if the bean is already active (status 4 or in activeQueue) or already done
     * (status 6 or in completedQueue), with a toast in the done case, or if its url is empty.
     * Otherwise it starts a task, queues the bean as waiting, or reports a space failure.
     */
    public void download(StudyFileInfoBean info) {
        if (info == null) {
            return;
        }
        // resume from the paused entry unless its url points to another file
        if (pausedQueue.contains(info)) {
            // Matching uses equals. If both urls end in different file names, the caller's
            // counters are set to 0 and nothing is copied. Otherwise the paused entry's content
            // length, read length and local path are copied. Example: a paused entry at 300 of
            // 1000 bytes gives info readLength 300 and contentLength 1000.
            for (StudyFileInfoBean infoBean : pausedQueue) {
                if (infoBean.equals(info)) {
                    String inputPathName;
                    String currentPathName;
                    // If either url is null the names are not compared and the paused values are
                    // copied.
                    if (infoBean.getUrl() != null && info.getUrl() != null) {
                        inputPathName = DownloadTask.extractFileName(info.getUrl());
                        currentPathName = DownloadTask.extractFileName(infoBean.getUrl());
                        if (!inputPathName.equals(currentPathName)) {
                            info.setContentLength(0);
                            info.setReadLength(0);
                            info.setProgress(0);
                            continue;
                        }
                    }
                    info.setContentLength(infoBean.getContentLength());
                    info.setReadLength(infoBean.getReadLength());
                    info.setLocalPath(infoBean.getLocalPath());
                }
            }
        }
        if (info.getStatus() == 4 || activeQueue.contains(info)) {
            return;
        }
        if (info.getStatus() == 6 || completedQueue.contains(info)) {
            UtilsKt.showToast(context.getApplicationContext(), "该文件已经下载完成");
            return;
        }
        if (TextUtils.isEmpty(info.getUrl())) {
            UtilsKt.showToast(context.getApplicationContext(), "下载路径异常");
            return;
        }
        // Example: course "12", chapter empty, child "7" gives basePath + "12/0/7/".
        String savePath = basePath + buildDirPath(info.getCourseID(), info.getChapterID(), info.getChapterChildID());
        if (!TextUtils.isEmpty(savePath)) {
            File saveFile = new File(savePath);
            if (!saveFile.exists()) {
                saveFile.mkdirs();
            }
        }
        final StudyFileInfoBean bean = info;
        // When there is not enough space, onFailed puts the bean in pausedQueue with status 5 and
        // reports "memory_less".
        boolean hasSpace = StorageUtils.hasSpaceForDownload(context, bean, savePath);
        if (hasSpace) {
            // < lets a task start only while activeQueue holds fewer than maxConcurrent beans. A
            // bean past that limit goes to the waiting queue instead, unless it is already waiting.
            if (activeQueue.size() < maxConcurrent) {
                // A reused task keeps the save path and range it was built with. Only its url and
                // callbacks are set again, and the callbacks are bound to this bean object.
                DownloadTask task = tasks.get(info);
                if (task == null) {
                    task = DownloadTask.create();
                    task.setSavePath(savePath, bean.getFileTitle());
                    // The range comes from the bean's stored lengths, so a bean copied from
                    // pausedQueue or left from a failed task starts at its saved readLength.
                    task.setRange(bean.getContentLength(), bean.getReadLength());
                    tasks.put(bean, task);
                }
                task.setUrl(bean.getUrl());
                attachCallbacks(bean, task);
                // The bean joins activeQueue only when the task reports ready and onWait runs, so
                // the size check above counts only tasks that have reported ready.
                task.start();

            } else if (!waitingQueue.contains(bean) && listener != null) {
                listener.onComplete(bean);
            }
        } else {
            if (listener != null) {
                listener.onFailed(bean, ErrorCode.ERROR_UNKNOWN_ERROR, "memory_less", null);
            }
        }
    }

    /**
     * Connects task events to the internal listener: ready goes to onWait, progress to
     * onProgressChanged, finish to onPause and error to onFailed with an empty extra.
     */
    private void attachCallbacks(final StudyFileInfoBean bean, final DownloadTask task) {
        task.setStartListener(new ReadyListener() {
            @Override
            public void onReady() {
                if (listener != null) {
                    listener.onWait(bean);
                }
            }
        });

        task.setProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long readLength, long contentLength, boolean done) {
                // An empty target path is stored as "", never null.
                String path = task.getTargetPath();
                if (!TextUtils.isEmpty(path)) {
                    bean.setLocalPath(path);
                } else {
                    bean.setLocalPath("");
                }
                bean.setReadLength(readLength);
                bean.setContentLength(contentLength);
                // Integer percent, worked in long before the cast. Example: 3,000,000 read of
                // 12,000,000 gives 300,000,000 / 12,000,000 = 25. A contentLength of 0 throws
                // ArithmeticException.
                int progress = (int) (readLength * 100 / contentLength);
                bean.setProgress(progress);
                if (listener != null) {
                    listener.onProgressChanged(bean, progress);
                }
            }
        });
        task.setCompleteListener(new DownloadDoneListener() {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onPause(bean);
                }
            }
        });
        task.setErrorListener(new DownloadErrorListener() {
            @Override
            public void onError(ErrorCode code, String message) {
                if (listener != null) {
                    listener.onFailed(bean, code, message, "");
                }
            }
        });
    }

    /**
     * Beans with status 5, 6 or 7, or with no task, are left alone. Otherwise the task is
     * cancelled and onStart3 marks the bean paused and frees its slot. Only then does
     * startNextWaiting run, so it sees the free slot.
     */
    public void pause(StudyFileInfoBean bean) {
        if (bean == null || tasks == null) {
            return;
        }
        if (bean.getStatus() == 6 || bean.getStatus() == 7 || bean.getStatus() == 5) {
            return;
        }
        DownloadTask task = tasks.get(bean);
        if (task == null) {
            return;
        }
        task.cancel();
        if (listener != null) {
            listener.onStart3(bean);
        }
        startNextWaiting();
    }

    /**
     * Only beans with status 4 and a task are cancelled. Waiting beans stay as they are, and no
     * waiting bean is started afterwards. onStart3 removes beans from activeQueue during the loop,
     * and ConcurrentLinkedQueue's weakly consistent iterator allows that.
     */
    public void pauseAll(ConcurrentLinkedQueue<StudyFileInfoBean> queue) {
        if (queue == null || queue.size() == 0 || tasks == null) {
            return;
        }
        Iterator<StudyFileInfoBean> iterator = queue.iterator();
        while (iterator.hasNext()) {
            StudyFileInfoBean bean = iterator.next();
            if (bean.getStatus() == 4 || bean.getStatus() == 3) {
                DownloadTask task = tasks.get(bean);
                if (task != null && bean.getStatus() == 4) {
                    task.cancel();
                    if (listener != null) {
                        listener.onStart3(bean);
                    }
                }
            }
        }
    }

    /**
     * Status 8 marks the bean as being deleted, so a second call on the same bean returns at once.
     */
    public void delete(StudyFileInfoBean bean) {
        if (bean == null || tasks == null) {
            return;
        }
        if (bean.getStatus() == 8) {
            return;
        }
        bean.setStatus(8);
        deleteTask(bean);
    }

    /**
     * On the first load, when pausedQueue and completedQueue are both empty, state is rebuilt from
     * the database. Later calls return the in-memory queues: pending, active, completed, waiting,
     * then paused. The result is delivered to the callback on the UI thread.
     */
    public void queryTasks(final ListLoadedListener callback) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<StudyFileInfoBean> beans = new ArrayList<>();
                if (pausedQueue.size() == 0 && completedQueue.size() == 0) {
                    StudyFileInfoBeanDao studyFileInfoBeanDao = DaoManager.getInstance().getDaoSession().getStudyFileInfoBeanDao();
                    QueryBuilder<StudyFileInfoBean> queryBuilder = studyFileInfoBeanDao.queryBuilder();
                    // Each query takes this manager's file type with one status (2, 5, 6, 4).
                    queryBuilder.where(StudyFileInfoBeanDao.Properties.FileType.eq(fileType), StudyFileInfoBeanDao.Properties.Status.eq(2));
                    List<StudyFileInfoBean> pendingBeans = queryBuilder.list();
                    queryBuilder = studyFileInfoBeanDao.queryBuilder();
                    queryBuilder.where(StudyFileInfoBeanDao.Properties.FileType.eq(fileType), StudyFileInfoBeanDao.Properties.Status.eq(5));
                    List<StudyFileInfoBean> pausedBeans = queryBuilder.list();
                    queryBuilder = studyFileInfoBeanDao.queryBuilder();
                    queryBuilder.where(StudyFileInfoBeanDao.Properties.FileType.eq(fileType), StudyFileInfoBeanDao.Properties.Status.eq(6));
                    List<StudyFileInfoBean> completedBeans = queryBuilder.list();
                    queryBuilder = studyFileInfoBeanDao.queryBuilder();
                    queryBuilder.where(StudyFileInfoBeanDao.Properties.FileType.eq(fileType), StudyFileInfoBeanDao.Properties.Status.eq(4));
                    List<StudyFileInfoBean> activeBeans = queryBuilder.list();
                    // Rows equal to a running bean are dropped, so the running bean, added next,
                    // is not listed twice.
                    pendingBeans.removeAll(activeQueue);
                    pausedBeans.removeAll(activeQueue);
                    activeBeans.removeAll(activeQueue);
                    // The order is completed, paused, the reloaded pending and active rows, then
                    // the running beans. Their new status 5 is set only in memory and is not
                    // written back.
                    beans.addAll(completedBeans);
                    beans.addAll(pausedBeans);
                    // Rows that were waiting or active when last saved and are not in activeQueue
                    // have no running task now, so they are reloaded as paused (status 5) and added
                    // to pausedQueue.
                    for (StudyFileInfoBean bean : pendingBeans) {
                        bean.setStatus(5);
                    }
                    for (StudyFileInfoBean bean : activeBeans) {
                        bean.setStatus(5);
                    }
                    beans.addAll(pendingBeans);
                    beans.addAll(activeBeans);
                    beans.addAll(activeQueue);
                    if (DownloadManager.this.pausedQueue != null) {
                        pausedQueue.addAll(activeBeans);
                        pausedQueue.addAll(pausedBeans);
                        pausedQueue.addAll(pendingBeans);
                    }
                    if (completedQueue != null) {
                        completedQueue.addAll(completedBeans);
                    }
                } else {
                    beans.addAll(pendingQueue);
                    beans.addAll(activeQueue);
                    beans.addAll(completedQueue);
                    beans.addAll(waitingQueue);
                    beans.addAll(pausedQueue);
                }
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

    /**
     * The task is cancelled before the file is deleted. The file is deleted in the background, so
     * it may still exist when onDelete is relayed. onDelete then clears the queues and the row,
     * and startNextWaiting fills the freed slot.
     */
    private void deleteTask(final StudyFileInfoBean bean) {
        DownloadTask task = tasks.get(bean);
        if (bean == null) {
            if (listener != null) {
                listener.onFailed(bean, ErrorCode.ERROR_UNKNOWN_ERROR, "删除失败", null);
            }
            return;
        }
        if (task != null) {
            task.cancel();
        }
        if (bean.getLocalPath() != null) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteFile(bean.getLocalPath());
                }
            });
        }
        if (listener != null) {
            listener.onDelete(bean);
        }
        startNextWaiting();
    }

    /**
     * Null and equal listeners are ignored, so each listener gets every event once.
     */
    public void addListener(DownloadStateListener callback) {
        if (callback == null) return;
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /**
     * markDownloading moves the bean into activeQueue with status 4. It reads bean.setStatus after
     * the null check passes only in the add condition, so a null bean throws here.
     */
    private void markDownloading(final StudyFileInfoBean bean) {
        if (!activeQueue.contains(bean) && bean != null) {
            activeQueue.add(bean);
        }
        pendingQueue.remove(bean);
        pausedQueue.remove(bean);
        completedQueue.remove(bean);
        waitingQueue.remove(bean);
        bean.setStatus(4);
    }

    /**
     * Does not clear waitingQueue or completedQueue.
     */
    private void markStopped(final StudyFileInfoBean bean) {
        if (!pausedQueue.contains(bean) && bean != null) {
            pausedQueue.add(bean);
        }
        activeQueue.remove(bean);
        pendingQueue.remove(bean);
        bean.setStatus(5);
    }

    private void markDownloaded(StudyFileInfoBean bean) {
        if (!completedQueue.contains(bean) && bean != null) {
            completedQueue.add(bean);
        }
        activeQueue.remove(bean);
        bean.setStatus(6);
        startNextWaiting();
    }

    /**
     * Only the head of waitingQueue is checked. If its status is not 3, nothing starts, even if
     * later beans are waiting. The head stays in the queue until its task reports ready.
     */
    private void startNextWaiting() {
        if (activeQueue.size() >= maxConcurrent || waitingQueue.size() <= 0) {
            return;
        }
        StudyFileInfoBean bean = waitingQueue.peek();
        if (bean != null && bean.getStatus() == 3) {
            download(bean);
        }
    }

    /**
     * Removing the task means the next download builds a new task, with its range taken from the
     * lengths the progress callback last stored on the bean.
     */
    private void markFailed(StudyFileInfoBean bean, ErrorCode code, String message) {
        if (bean == null) {
            return;
        }
        if (!pausedQueue.contains(bean)) {
            pausedQueue.add(bean);
        }
        pendingQueue.remove(bean);
        activeQueue.remove(bean);
        completedQueue.remove(bean);
        waitingQueue.remove(bean);
        tasks.remove(bean);
        bean.setStatus(5);
    }

    /**
     * Leaves pausedQueue and completedQueue unchanged.
     */
    private void markWaiting(StudyFileInfoBean bean) {
        if (!waitingQueue.contains(bean) && bean != null) {
            waitingQueue.add(bean);
        }
        pendingQueue.remove(bean);
        activeQueue.remove(bean);
        bean.setStatus(3);
    }

    /**
     * Iterator removal drops every equal entry in each queue, where Queue.remove(Object) would
     * drop only the first.
     */
    private void removeFromAllQueues(StudyFileInfoBean bean) {
        Iterator<StudyFileInfoBean> iterator = pendingQueue.iterator();
        while (iterator.hasNext()) {
            StudyFileInfoBean infoBean = iterator.next();
            if (infoBean.equals(bean)) {
                iterator.remove();
            }
        }

        iterator = waitingQueue.iterator();
        while (iterator.hasNext()) {
            StudyFileInfoBean infoBean = iterator.next();
            if (infoBean.equals(bean)) {
                iterator.remove();
            }
        }

        iterator = activeQueue.iterator();
        while (iterator.hasNext()) {
            StudyFileInfoBean infoBean = iterator.next();
            if (infoBean.equals(bean)) {
                iterator.remove();
            }
        }

        iterator = pausedQueue.iterator();
        while (iterator.hasNext()) {
            StudyFileInfoBean infoBean = iterator.next();
            if (infoBean.equals(bean)) {
                iterator.remove();
            }
        }

        iterator = completedQueue.iterator();
        while (iterator.hasNext()) {
            StudyFileInfoBean infoBean = iterator.next();
            if (infoBean.equals(bean)) {
                iterator.remove();
            }
        }

        tasks.remove(bean);
    }

    /**
     * A null id in bean1 throws NullPointerException. A null id in bean2 only makes the result
     * false.
     */
    private boolean isSameFile(StudyFileInfoBean bean1, StudyFileInfoBean bean2) {
        return bean1.getCourseID().equals(bean2.getCourseID()) &&
                bean1.getChapterID().equals(bean2.getChapterID()) &&
                bean1.getChapterChildID().equals(bean2.getChapterChildID()) &&
                bean1.getFileID().equals(bean2.getFileID());
    }

    /**
     * An empty or null id becomes the folder "0", so the path always has three levels and ends
     * with a separator.
     */
    private String buildDirPath(String courseId, String chapterId, String chapterChildId) {
        String dirPath;
        if (TextUtils.isEmpty(courseId)) {
            dirPath = "0" + File.separator;
        } else {
            dirPath = courseId + File.separator;
        }
        if (TextUtils.isEmpty(chapterId)) {
            dirPath += "0" + File.separator;
        } else {
            dirPath += chapterId + File.separator;
        }
        if (TextUtils.isEmpty(chapterChildId)) {
            dirPath += "0" + File.separator;
        } else {
            dirPath += chapterChildId + File.separator;
        }

        return dirPath;
    }

}
