/*
 * Screen contract that receives a non-null list of advert items to show, on top of BaseView.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean

interface AdvertView {

    interface View2 : BaseView {
        fun showAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>)
    }
}
