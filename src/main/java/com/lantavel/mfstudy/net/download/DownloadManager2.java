/*
 * Keeps one shared registry of study-file downloads. startDownload either starts a DownloadTask,
 * when fewer than maxConcurrent models are active, or parks the model in waitingQueue. The task
 * callbacks bound in bindListeners all go through the private listener field. That listener moves
 * the model between the queues inherited from DownloadQueues, sets its numeric status, and then
 * forwards the event to every registered listener, most of them posted to the main thread. Status
 * 3 goes with waitingQueue, 4 with activeQueue, 5 with pausedQueue and 6 with completedQueue.
 * Completion and pause() both call startNextWaiting, which starts the head of waitingQueue once a
 * slot is free.
 */
package com.lantavel.mfstudy.net.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.aliyun.player.bean.ErrorCode;
import com.lantavel.mfstudy.UtilsKt;
import com.lantavel.mfstudy.library_common.util.ThreadUtils;
import com.lantavel.mfstudy.media.StorageUtils;
import com.lantavel.mfstudy.net.download.callback.DownloadDoneListener;
import com.lantavel.mfstudy.net.download.callback.DownloadErrorListener;
import com.lantavel.mfstudy.net.download.callback.DownloadProgressListener;
import com.lantavel.mfstudy.net.download.callback.DownloadStateListener;
import com.lantavel.mfstudy.net.download.callback.ReadyListener;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadManager2 extends DownloadQueues {
    private static volatile DownloadManager2 instance;
    /**
     * Keeps one DownloadTask per model so a restarted model can reuse its task. Lookups use the
     * bean's equals and hashCode, so a bean built later that equals an earlier one finds the same
     * task. Entries are dropped by markError, removeFromAllQueues and clearAll.
     */
    private LinkedHashMap<StudyFileInfoBean, DownloadTask> taskMap = new LinkedHashMap<>();
    /**
     * Internal hub for task events: each callback first updates the queues and status, then passes
     * the same event on to listeners. The code pairs them as onWait with markDownloading (4),
     * onStart3 with markPaused (5), onPause with markCompleted (6), onComplete with markWaiting
     * (3) and onFailed with markError (5).
     */
    private DownloadStateListener listener = new DownloadStateListener() {
        @Override
        public void onPrepare(StudyFileInfoBean model) {
        }

        @Override
        public void onWait(StudyFileInfoBean model) {
            // Reached from the task's ready callback, so the model counts as active once its task
            // is ready. The queues change on the calling thread before listeners hear of it on the
            // main thread.
            markDownloading(model);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : listeners) {
                        listener.onWait(model);
                    }
                }
            });

        }

        @Override
        public void onProgressChanged(StudyFileInfoBean model, int progress) {
            // Runs the disk-space check off the main thread and at most once per 2000 ms. With
            // lastNotifyTime at 10000, an event at 11500 skips the check, and one at 12100 runs it
            // and sets lastNotifyTime to 12100. The time is refreshed whether or not space was
            // low.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (lastNotifyTime == 0 || new Date().getTime() - lastNotifyTime > 2000) {
                        if (StorageUtils.isLowSpace(context, basePath)) {
                            // On low space both the active and waiting queues are paused, and
                            // every listener gets onFailed with "memory_less" on the main
                            // thread.
                            pauseQueue(activeQueue);
                            pauseQueue(waitingQueue);
                            // 存储空间不足，通知所有监听者
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (DownloadStateListener listener : listeners) {
                                        listener.onFailed(model, ErrorCode.ERROR_UNKNOWN_ERROR, "memory_less", null);
                                    }
                                }
                            });
                        }
                        lastNotifyTime = new Date().getTime();
                    }
                }
            });
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : listeners) {

                        // Progress events set status 4 (downloading) again on each main-thread
                        // delivery while the model is still active, so it shows as downloading
                        // while bytes arrive.
                        if (activeQueue.contains(model)) {
                            model.setStatus(4);
                        }
                        listener.onProgressChanged(model, progress);
                    }
                }
            });
        }

        @Override
        public void onStart3(StudyFileInfoBean model) {
            // Reached from pause() and pauseQueue() after the task is cancelled. The model moves
            // to pausedQueue with status 5 but keeps its taskMap entry, so a later startDownload
            // reuses the same task.
            markPaused(model);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : listeners) {
                        listener.onStart3(model);
                    }
                }
            });

        }

        @Override
        public void onPause(StudyFileInfoBean model) {
            // Reached from the task's finish callback. markCompleted may start the next waiting
            // model before listeners hear of this one. With no task in taskMap the model is still
            // given status 6, but localPath is not set and listeners are not told.
            markCompleted(model);
            DownloadTask task = DownloadManager2.this.taskMap.get(model);
            if (task == null) {
                return;
            }
            model.setLocalPath(task.getTargetPath());
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : listeners) {
                        listener.onPause(model);
                    }
                }
            });
        }


        @Override
        public void onComplete(StudyFileInfoBean model) {
            // Used by startDownload when every slot is taken. Unlike most callbacks here,
            // listeners are called directly on the caller's thread rather than posted to the main
            // thread.
            markWaiting(model);
            for (DownloadStateListener listener : listeners) {
                listener.onComplete(model);
            }
        }

        @Override
        public void onStop(StudyFileInfoBean model) {
        }

        @Override
        public void onFailed(final StudyFileInfoBean model, final ErrorCode code, final String errorMsg, final String url) {
            // markError also drops the taskMap entry, so a retry builds a new DownloadTask whose
            // range comes from the model's saved lengths.
            markError(model, code, errorMsg);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (DownloadStateListener listener : listeners) {
                        listener.onFailed(model, code, errorMsg, url);
                    }
                }
            });

        }

        @Override
        public void onDelete(StudyFileInfoBean model) {
            // Listeners are called on the caller's thread, after every queue and taskMap entry for
            // the model is gone.
            removeFromAllQueues(model);
            for (DownloadStateListener listener : listeners) {
                listener.onDelete(model);
            }
        }

        @Override
        public void onListReady(List<StudyFileInfoBean> models) {
        }
    };

    private DownloadManager2(Context context) {
        this.context = context;
        // Files go to the app's external Downloads directory under an "other" subfolder. The path
        // ends with a separator so file names can be appended directly.
        this.basePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "other" + File.separator;
        if (!TextUtils.isEmpty(basePath)) {
            File basePathDir = new File(basePath);
            if (!basePathDir.exists()) {
                basePathDir.mkdirs();
            }
        }
    }

    /**
     * Double-checked locking on the volatile instance creates the manager once. Only the context
     * passed on that first call is kept; contexts passed later are ignored.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context);
                }

            }
        }
        return instance;
    }

    public void startDownload(StudyFileInfoBean model) {
        if (model == null) return;
        // 暂停队列中已有同一文件时，按 url 中的文件名判断能否沿用已下载的进度
        if (pausedQueue.contains(model)) {
            // Every equal entry in pausedQueue is compared, not only the first. If either url is
            // null the else branch runs and the saved lengths and path are copied. The paused
            // entry stays in the queue until markDownloading removes it.
            for (StudyFileInfoBean oldStudyFileInfoBean : pausedQueue) {
                if (oldStudyFileInfoBean.equals(model)) {
                    //核心校验
                    if (oldStudyFileInfoBean.getUrl() != null && model.getUrl() != null
                            && !DownloadTask.extractFileName(model.getUrl()).equals(DownloadTask.extractFileName(oldStudyFileInfoBean.getUrl()))
                    ) {
                        /**
                         * 相当于从pausedQueue取出的model,校验失败，重置为0
                         */
                        model.setContentLength(0);
                        model.setReadLength(0);
                        model.setProgress(0);
                    } else {
                        //文件名一致，沿用已下载的长度和本地路径
                        model.setContentLength(oldStudyFileInfoBean.getContentLength());
                        model.setReadLength(oldStudyFileInfoBean.getReadLength());
                        model.setLocalPath(oldStudyFileInfoBean.getLocalPath());
                    }
                }
            }

        }
        // 4：正在下载
        if (model.getStatus() == 4
                || activeQueue.contains(model)) {
            // Already active: return without a message, so a second task is not started for the
            // same model.
            return;
        }
        // 6：已完成
        if (model.getStatus() == 6
                || completedQueue.contains(model)) {
            UtilsKt.showToast(context.getApplicationContext(), "该文件已经下载完成");
            return;
        }

        if (TextUtils.isEmpty(model.getUrl())) {
            UtilsKt.showToast(context.getApplicationContext(), "下载路径异常");
            return;
        }

        // 确保下载目录存在
        String targetPath = basePath;
        if (!TextUtils.isEmpty(targetPath)) {
            File basePathDir = new File(targetPath);
            if (!basePathDir.exists()) {
                basePathDir.mkdirs();
            }
        }
        //检查是否有足够空间
        if (!StorageUtils.hasSpaceForDownload(context, model, targetPath)) {
            // The space failure goes through the internal listener, so markError files the model
            // in pausedQueue with status 5 before listeners receive "memory_less".
            if (listener != null) {
                listener.onFailed(model, ErrorCode.ERROR_UNKNOWN_ERROR, "memory_less", null);
            }
            return;
        }

        // Uses < so at most maxConcurrent downloads run: with maxConcurrent 3, a fourth
        // waits when three are active.
        if (activeQueue.size() < maxConcurrent) {
            //从taskMap中取出任务
            DownloadTask task = taskMap.get(model);
            // setRange is applied only when a task is created. A reused task keeps the range it
            // was given then, and only its url and listeners are refreshed below.
            if (task == null) {
                //说明没有存过任务
                task = DownloadTask.create();
                task.setSavePath(targetPath, model.getFileTitle());
                task.setRange(model.getContentLength(), model.getReadLength());
                taskMap.put(model, task);
            }
            task.setUrl(model.getUrl());
            // Listeners are rebound on every start so the callbacks update the model object passed
            // in this call.
            bindListeners(model, task);
            task.start();
        } else {

            // A model already in waitingQueue is not added twice. onComplete leads to markWaiting,
            // which sets status 3, the value startNextWaiting looks for.
            if (!waitingQueue.contains(model) && listener != null) {
                //当前下载并发已满，放入等待队列
                this.listener.onComplete(model);
            }
        }

    }


    /**
     * Wires the four DownloadTask callbacks to the internal listener. Only the progress callback
     * also copies data into the model before passing it on.
     */
    private void bindListeners(final StudyFileInfoBean model, final DownloadTask task) {
        task.setStartListener(new ReadyListener() {
            @Override
            public void onReady() {
                if (listener != null) {
                    listener.onWait(model);
                }
            }
        });
        task.setProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long readLength, long countLength, boolean done) {
                // The local path is refreshed on each progress event, and set to empty while the
                // task has none.
                String tp = task.getTargetPath();
                if (!TextUtils.isEmpty(tp)) {
                    model.setLocalPath(tp);
                } else {
                    model.setLocalPath("");
                }
                model.setReadLength(readLength);
                model.setContentLength(countLength);
                // Multiplying before dividing keeps the integer percentage from truncating to 0:
                // 512 read of 2048 gives 51200 / 2048 = 25.
                int p = (int) ((readLength * 100) / countLength);
                model.setProgress(p);
                if (listener != null) {
                    listener.onProgressChanged(model, p);
                }
            }
        });
        task.setCompleteListener(new DownloadDoneListener() {
            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onPause(model);
                }
            }
        });
        task.setErrorListener(new DownloadErrorListener() {
            @Override
            public void onError(ErrorCode code, String msg) {
                if (listener != null) {
                    // Task errors carry an empty url, unlike the null passed for the low-space
                    // failure.
                    listener.onFailed(model, code, msg, "");
                }
            }
        });
    }


    //暂停下载
    public void pause(StudyFileInfoBean model) {
        if (model == null || this.taskMap == null) return;
        // Statuses 5, 6 and 7 are left alone. For any other status the task is cancelled, onStart3
        // marks the model paused, and startNextWaiting fills the freed slot.
        if (model.getStatus() == 6 || model.getStatus() == 7 || model.getStatus() == 5) {
            return;
        }
        DownloadTask task = this.taskMap.get(model);
        if (task == null) return;
        task.cancel();
        if (listener != null) {
            listener.onStart3(model);
        }
        startNextWaiting();
    }


    /**
     * Only models with status 4 and a task are cancelled and marked paused; status-3 models pass
     * the outer check but stay as they are. markPaused can remove from activeQueue while it is
     * being iterated, which is allowed because ConcurrentLinkedQueue iterators are weakly
     * consistent. Unlike pause(), this method does not call startNextWaiting.
     */
    public void pauseQueue(ConcurrentLinkedQueue<StudyFileInfoBean> queue) {
        if (queue == null || queue.size() == 0 || this.taskMap == null) return;
        for (StudyFileInfoBean model : queue) {
            if (model.getStatus() == 4 || model.getStatus() == 3) {
                DownloadTask task = this.taskMap.get(model);
                if (task != null && model.getStatus() == 4) {
                    task.cancel();
                    if (listener != null) {
                        listener.onStart3(model);
                    }
                }
            }
        }
    }

    public void addListener(DownloadStateListener listener) {
        // Null and duplicate listeners are skipped, so each registered listener gets each event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    //标记正在下载
    private void markDownloading(final StudyFileInfoBean model) {
        // Clears the model from every other queue so it sits only in activeQueue. The add is
        // skipped when the model is already present, which keeps activeQueue.size() usable as the
        // count of running downloads.
        if (!activeQueue.contains(model) && model != null) {
            activeQueue.add(model);
        }
        this.pendingQueue.remove(model);
        this.pausedQueue.remove(model);
        this.completedQueue.remove(model);
        this.waitingQueue.remove(model);
        model.setStatus(4);
    }

    //标记已经暂停
    private void markPaused(StudyFileInfoBean model) {
        // Only activeQueue and pendingQueue are cleared here; entries in waitingQueue and
        // completedQueue are left untouched.
        if (!pausedQueue.contains(model) && model != null) {
            pausedQueue.add(model);
        }
        activeQueue.remove(model);
        pendingQueue.remove(model);
        model.setStatus(5);
    }

    //标记完成
    private void markCompleted(StudyFileInfoBean model) {
        // Frees the active slot and then calls startNextWaiting, so a queued download can begin as
        // soon as one finishes.
        if (!completedQueue.contains(model) && model != null) {
            completedQueue.add(model);
        }
        activeQueue.remove(model);
        model.setStatus(6);
        startNextWaiting();
    }

    private void startNextWaiting() {
        // Only the head of waitingQueue is checked, and only a head with status 3 is started;
        // nothing starts if the head has another status. The head stays in waitingQueue until its
        // task is ready and markDownloading removes it.
        if (activeQueue.size() < this.maxConcurrent && waitingQueue.size() > 0) {
            StudyFileInfoBean peek = waitingQueue.peek();
            if (peek != null && peek.getStatus() == 3) {
                startDownload(peek);
            }
        }

    }

    //标记错误
    private void markError(StudyFileInfoBean model, ErrorCode code, String errorMsg) {
        if (model == null) return;
        // Leaves the model only in pausedQueue with status 5, removed from every other queue and
        // from taskMap.
        if (!pausedQueue.contains(model)) {
            pausedQueue.add(model);
        }
        pendingQueue.remove(model);
        activeQueue.remove(model);
        completedQueue.remove(model);
        waitingQueue.remove(model);
        taskMap.remove(model);

        model.setStatus(5);

    }

    //标记等待
    private void markWaiting(StudyFileInfoBean model) {
        // Removes the model from pendingQueue and activeQueue; a model already waiting is not
        // queued a second time.
        if (!waitingQueue.contains(model) && model != null) {
            waitingQueue.add(model);
        }
        this.pendingQueue.remove(model);
        this.activeQueue.remove(model);
        model.setStatus(3);
    }

    /**
     * 从所有队列和任务表中移除
     */
    private void removeFromAllQueues(StudyFileInfoBean model) {
        // Iterator removal drops every equal entry, where queue.remove(Object) would drop only the
        // first. Only the bookkeeping is removed; no task is cancelled here.
        for (Iterator<StudyFileInfoBean> it = pendingQueue.iterator(); it.hasNext(); ) {
            StudyFileInfoBean m = it.next();
            if (m.equals(model)) {
                it.remove();
            }
        }

        for (Iterator<StudyFileInfoBean> it = waitingQueue.iterator(); it.hasNext(); ) {
            StudyFileInfoBean m = it.next();
            if (m.equals(model)) {
                it.remove();
            }
        }

        for (Iterator<StudyFileInfoBean> it = activeQueue.iterator(); it.hasNext(); ) {
            StudyFileInfoBean m = it.next();
            if (m.equals(model)) {
                it.remove();
            }
        }

        for (Iterator<StudyFileInfoBean> it = pausedQueue.iterator(); it.hasNext(); ) {
            StudyFileInfoBean m = it.next();
            if (m.equals(model)) {
                it.remove();
            }
        }

        for (Iterator<StudyFileInfoBean> it = completedQueue.iterator(); it.hasNext(); ) {
            StudyFileInfoBean m = it.next();
            if (m.equals(model)) {
                it.remove();
            }
        }

        taskMap.remove(model);

    }

    public void clearAll() {
        // Empties all five queues and taskMap without cancelling tasks or notifying anyone.
        // Registered listeners and lastNotifyTime stay as they are.
        this.pendingQueue.clear();
        this.waitingQueue.clear();
        this.activeQueue.clear();
        this.pausedQueue.clear();
        this.completedQueue.clear();
        this.taskMap.clear();
    }



}
