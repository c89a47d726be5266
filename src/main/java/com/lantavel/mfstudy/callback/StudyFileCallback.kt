/*
 * View contract for study files: a nullable list of file infos, and a single file with an integer
 * status.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean

interface StudyFileCallback {
    interface Callback : BaseView {
        fun onFileItems(studyFileInfos: ArrayList<StudyFileInfoBean>?)
        fun onFileItem(studyFileInfo: StudyFileInfoBean, status: Int)
    }
}
