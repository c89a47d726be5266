/*
 * View contract delivering study files as a read-only List, or a separate empty signal.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.net.download.entity.StudyFileInfoBean

interface StudyFileListCallback {
    interface Callback : BaseView {
        fun onStudyFiles(studyFiles: List<StudyFileInfoBean>)
        fun onStudyFilesEmpty()
    }
}
