/*
 * View contract delivering an FM list, which may arrive as null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.FMBean

interface FMCallback {
    interface Callback : BaseView {
        fun onFmList(fmList: ArrayList<FMBean.DataBean>?)
    }
}
