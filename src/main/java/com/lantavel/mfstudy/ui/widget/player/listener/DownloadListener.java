package com.lantavel.mfstudy.ui.widget.player.listener;

/**
 * <pre>
 *     desc   :  下载监听器
 * </pre>
 */
public interface DownloadListener {
    /**
     * 下载
     */
    void onDownload();
}
