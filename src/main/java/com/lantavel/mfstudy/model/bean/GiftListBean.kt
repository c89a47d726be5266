/*
 * Models the gift list response, an activity with its goods, and decides whether the reward-claim
 * entry is shown. enable() runs its checks in order: activity and status present, status "1",
 * reward not yet claimed per ActiveInfo.hadReward, and, when both times are set, the current time
 * inside the window.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable
import java.util.ArrayList
import java.util.Date

class GiftListBean : BaseResponseBean<GiftListBean.DataBean>(), Serializable {

    data class DataBean(val activity_info: ActiveInfo?, val goods_list: ArrayList<GoodsItem>?) : Serializable {
        /**
         * 是否开启领取奖励入口
         */
        fun enable(): Boolean {
            // Any exception, such as a start or end time that is not a number, falls through to
            // the final return false.
            try {
                if (activity_info == null || activity_info!!.status == null) {
                    return false
                }
                if (activity_info!!.status != "1") {
                    return false
                }
                if (activity_info!!.hadReward()) {
                    return false
                }
                // If either time is empty the window is not checked and the method returns true.
                if (!TextUtils.isEmpty(activity_info!!.start_time) && !TextUtils.isEmpty(activity_info!!.end_time)) {
                    // Times are compared as Unix seconds: with start 1000 and end 2000, now 1000
                    // or 2000 gives false and 1500 gives true, so both ends are excluded.
                    val now = Date().time / 1000
                    if (now <= java.lang.Long.parseLong(activity_info!!.start_time!!)) {
                        return false
                    }
                    return if (now >= java.lang.Long.parseLong(activity_info!!.end_time!!)) {
                        false
                    } else true

                }
                return true
            } catch (e: Exception) {
            }

            return false
        }
    }

    data class ActiveInfo(val id: String?,
                          val name: String?,
                          val thumb: String?,
                          val start_time: String?,
                          val end_time: String?,
                          val status: String?,
                          var join_status: String?) : Serializable {

        /**
         * 是否已领取
         *
         * @return True：已领取，False：未领取
         */
        fun hadReward(): Boolean {
            return join_status != null && join_status == "1"
        }
    }

    data class GoodsItem(val id: String?,
                         val goods_id: String?,
                         val gifts_goods_id: String?,
                         val goods_name: String?,
                         val course_name: String?,
                         val course_thumb: String?,
                         val is_buy: String?) : Serializable {

        /**
         * Kept out of the constructor, so it does not take part in equals, hashCode or copy.
         */
        var selected: Boolean = false

        fun isBuy(): Boolean {
            return is_buy != null && is_buy == "1"
        }
    }
}
