/*
 * Screen contract that receives one page of nice course items wrapped in PageBean.DataBean; the
 * page may be null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.PageBean

interface NiceCourseView {

    interface View2 : BaseView {
        fun showNiceCourses(page: PageBean.DataBean<NiceCourseBean.DataItem>?)
    }
}
