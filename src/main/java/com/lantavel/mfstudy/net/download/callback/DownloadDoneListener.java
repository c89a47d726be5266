/*
 * Single-method callback that signals a finished download and carries no data.
 */
package com.lantavel.mfstudy.net.download.callback;

/**
 * 下载完成回调
 */
public interface DownloadDoneListener {
    void onFinish();
}
