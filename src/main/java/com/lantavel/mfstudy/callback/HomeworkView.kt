/*
 * Homework screen contract: show a non-null list of homework items, end a refresh, or show an
 * empty state.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.HomeworkBean

interface HomeworkView {
    interface View2 : BaseView {
        fun showHomework(homework: ArrayList<HomeworkBean.DataBean>)
        fun finishRefresh()
        fun showEmpty()
    }
}
