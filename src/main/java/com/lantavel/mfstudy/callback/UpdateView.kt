/*
 * Update screen contract: update data, which may be null, and a signal that the update was
 * cancelled.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AppVersionBean

interface UpdateView {

    interface View2 : BaseView {
        fun showUpdate(update: AppVersionBean.DataBean?)
        fun onUpdateCancelled()
    }
}
