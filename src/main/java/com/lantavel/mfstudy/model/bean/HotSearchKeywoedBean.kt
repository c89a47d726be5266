/*
 * Models a hot-search keyword response whose entries order by the numeric value of hot, so sorting
 * puts lower counts first.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable
import java.util.ArrayList

class HotSearchKeywoedBean : BaseResponseBean<ArrayList<HotSearchKeywoedBean.DataBean>>(), Serializable {

    data class DataBean(val hot: String?, val keyword: String?) : Serializable, Comparable<DataBean> {
        /**
         * Example: hot "5" against other "3" gives 1, and "3" against "5" gives -1. An empty or
         * null hot on this side always gives -1.
         */
        override fun compareTo(other: DataBean): Int {
            return if (!TextUtils.isEmpty(hot)) {
                if (TextUtils.isEmpty(other.hot)) {
                    1
                } else {
                    // A hot value that is not an integer string makes toInt throw
                    // NumberFormatException.
                    if (other.hot!!.toInt() == hot!!.toInt()) 0 else {
                        if (other.hot!!.toInt() <= hot!!.toInt()) 1 else -1
                    }
                }
            } else {
                -1
            }
        }
    }
}
