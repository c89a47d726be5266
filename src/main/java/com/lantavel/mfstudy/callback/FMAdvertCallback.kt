/*
 * View contract for an FM screen receiving its adverts and FM items, either of which may be null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.FMBean

interface FMAdvertCallback {
    interface Callback : BaseView {
        fun onFmAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>?)
        fun onFmItems(items: ArrayList<FMBean.DataBean>?)
    }
}
