package com.lantavel.mfstudy.net.download.callback;

/**
 * 下载进度回调
 */
public interface DownloadProgressListener {
    /**
     * 在回调进度方法后，根据isDone 的值来判断是否读取完毕
     * @param readLength 已读取长度
     * @param contentLength 总长度(字节)
     * @param isDone 是否读取完毕
     */
    void onProgress(long readLength, long contentLength, boolean isDone);
}
