/*
 * Holds the state that DownloadManager2 works on: five queues of models, one per download stage,
 * plus the listener list, the save directory and context, and the concurrency and throttling
 * settings. It has no methods; the subclass moves models between the queues.
 */
package com.lantavel.mfstudy.net.download;

import android.content.Context;

import com.lantavel.mfstudy.net.download.callback.DownloadStateListener;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class DownloadQueues {
    /**
     * Upper bound on the size of activeQueue, checked before a task is started.
     */
    protected int maxConcurrent = 3;
    /**
     * Time in ms of the last low-space check; 0 means no check has run yet.
     */
    protected long lastNotifyTime = 0;

    protected ConcurrentLinkedQueue<StudyFileInfoBean> pendingQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<StudyFileInfoBean> activeQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<StudyFileInfoBean> completedQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<StudyFileInfoBean> waitingQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<StudyFileInfoBean> pausedQueue = new ConcurrentLinkedQueue<>();

    protected String basePath; // 存储路径
    protected Context context;

    protected List<DownloadStateListener> listeners = new ArrayList<>();
}
