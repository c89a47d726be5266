/*
 * View contract for study file downloads: the file list, a finished result as a URL plus a
 * download path, and per-file progress and status updates as integers.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean

interface StudyFileDownloadCallback {
    interface Callback : BaseView {
        fun onFileList(studyFiles: ArrayList<StudyFileInfoBean>)
        fun showResult(url: String, downloadPath: String)
        fun onFileProgress(studyFileInfo: StudyFileInfoBean, progress: Int)
        fun onFileStatus(studyFileInfo: StudyFileInfoBean, status: Int)
    }
}
