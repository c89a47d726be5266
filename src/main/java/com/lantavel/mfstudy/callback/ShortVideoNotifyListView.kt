/*
 * Screen contract, named View rather than View2, that receives a list of short video
 * notifications, which may be null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ShortVideoNotifyListBean

interface ShortVideoNotifyListView {

    interface View: BaseView {
        fun showNotifyList(notifies: ArrayList<ShortVideoNotifyListBean.DataBean>?)
    }
}
