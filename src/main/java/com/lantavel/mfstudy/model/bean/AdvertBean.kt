/*
 * Models an advert response whose payload is an ArrayList of AdvertItemBean entries, with
 * companion string codes for ad positions. The outer class and the item class both implement
 * Serializable, so the whole list can be Java-serialized.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

class AdvertBean : BaseResponseBean<ArrayList<AdvertBean.AdvertItemBean>>(), Serializable {
    /**
     * The codes are Strings, so compare them with string equality, not as numbers.
     */
    companion object {
        const val COURSE_HOME = "2"
        const val LEARN_HOME = "15"
        const val RETURN_VIDEO = "9"
        const val LIVE_VIDEO = "10"
        const val EXERISE_HOME = "8"
        const val HOME_BANNER = "19"
        const val MAIN_HOME = "20"
        const val FM_BANNER = "21"
    }

    /**
     * Only id is non-null. The snake_case and camelCase time fields are separate values, and
     * nothing here links them.
     */
    data class AdvertItemBean(val id: String, val name: String?, val type: String?,
                              val position_id: String?, val link: String?, val order: String?,
                              val start_time: String?, val end_time: String?, val content: String?,
                              val description: String?, val goods_cat_id: String?,
                              val _hash: String?,
                              val width: String?,
                              val height: String?,
                              val icon: String?,
                              val startTime: String?,
                              val endTime: String?
    ) : Serializable

}
