package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.scheduler.SchedulerProvider
import com.lantavel.mfstudy.model.bean.DocInfoBean
import com.lantavel.mfstudy.model.bean.DocListBean
import com.lantavel.mfstudy.net.ApiManager
import io.a.h_2

class DocModel : BaseModel() {
    /**
     * The chapter ID comes before the course ID, the reverse of the order
     * ExerciseModel.getExerciseList uses.
     */
    fun getDocList(chapterID: String, courseID: String): h_2<DocListBean> {
        return ApiManager.getService2()
                .getDocList(chapterID, courseID)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * This takes only the chapter, while getDocList also needs the course.
     */
    fun getDocListByChapter(chapterID: String): h_2<DocListBean> {
        return ApiManager.getService2()
                .getDocListByChapter(chapterID)
                .a(SchedulerProvider.ioToMain())
    }

    /**
     * The lookup is by chapter ID alone, which returns a DocInfoBean rather than a list.
     */
    fun getDocInfo(chapterID: String): h_2<DocInfoBean> {
        return ApiManager.getService2()
                .getDocInfo(chapterID)
                .a(SchedulerProvider.ioToMain())
    }
}
