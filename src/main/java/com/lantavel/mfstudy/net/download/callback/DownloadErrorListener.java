/*
 * Callback that reports a download failure as an Aliyun player ErrorCode plus a message text.
 */
package com.lantavel.mfstudy.net.download.callback;

import com.aliyun.player.bean.ErrorCode;

/**
 * 下载错误回调
 */
public interface DownloadErrorListener {
    void onError(ErrorCode code, String msg);
}
