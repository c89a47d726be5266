/*
 * Callbacks that follow a download through its states: prepare, wait, start, pause, stop,
 * progress, failure, completion and deletion. Every method except onListReady receives the
 * StudyFileInfoBean concerned, so one listener can tell entries apart.
 */
package com.lantavel.mfstudy.net.download.callback;

import com.aliyun.player.bean.ErrorCode;
import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean;

import java.util.List;

/**
 * 下载监听
 */
public interface DownloadStateListener {

    /**
     * 下载前准备回调
     */
    void onPrepare(StudyFileInfoBean infoBean);

    /**
     * 等待中
     */
    void onWait(StudyFileInfoBean info);

    /**
     * 下载开始
     */
    void onStart3(StudyFileInfoBean info);

    /**
     * 下载暂停
     */
    void onPause(StudyFileInfoBean info);

    /**
     * 列表准备完毕
     */
    void onListReady(List<StudyFileInfoBean> list);

    /**
     * Along with the bean, a failure carries the Aliyun ErrorCode, a message and a request ID
     * string.
     */
    void onFailed(StudyFileInfoBean info, ErrorCode code, String msg, String rqID);

    /**
     * progress is an int, like the bean's own progress field.
     */
    void onProgressChanged(StudyFileInfoBean info, int progress);

    /**
     * 下载完成
     */
    void onComplete(StudyFileInfoBean infoBean);

    void onDelete(StudyFileInfoBean infoBean);

    void onStop(StudyFileInfoBean info);

}
