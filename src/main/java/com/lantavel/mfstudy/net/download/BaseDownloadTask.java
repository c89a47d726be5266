package com.lantavel.mfstudy.net.download;

/**
 * 下载基类
 */

public abstract class BaseDownloadTask {

}
