/*
 * Live screen contract that covers live notices, one previous video, a refreshing indicator and a
 * course list. Only the previous video argument is non-null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.CourseListBean
import com.lantavel.mfstudy.model.bean.LiveNoticeBean
import com.lantavel.mfstudy.model.bean.VideoPreviousBean

interface LiveView {

    interface View2 : BaseView {
        fun showLiveNotices(notices: ArrayList<LiveNoticeBean.LiveNoticeItemBean>?)
        fun showPreviousVideo(video: VideoPreviousBean.DataBean)
        /**
         * true shows the refreshing state and false clears it, so each true needs a later false.
         */
        fun showRefreshing(refreshing: Boolean)
        fun showCourses(courses: ArrayList<CourseListBean.DataBean>?)
    }
}
