/*
 * Response carrying a list of goods that reuses CourseGuessBean's collage, ticket and teacher
 * types; getTagList turns the raw selling_point_tags into a cached list without empty entries.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable
import java.util.ArrayList

class CategoryGoodsBean : BaseResponseBean<ArrayList<CategoryGoodsBean.DataBean>>(), Serializable {
    data class DataBean(
            val img: String?,
            val sell_price: String?,
            val name: String?,
            val sale: String?,
            val id: String?,
            val market_price: String?,
            val selling_point: String?,
            val sub_name: String?,
            val model_id: String?,
            val supplier_id: String?,
            val description: String?,
            val selling_point_tags: ArrayList<String>?,
            val period: String?,
            val course_start_time: String?,
            val course_end_time: String?,
            val base_members: String?,
            val teseThumbsUrl: String?,
            val supplier_param_fill: String?,
            val label_name: String?,
            val member_count: String?,

            val collage_info: CourseGuessBean.CollageInfo?,
            val ticket: CourseGuessBean.Ticket?,
            val teachers: ArrayList<CourseGuessBean.Teacher>?,
            val buy_url: String?):Serializable{
        /**
         * Filled by the first getTagList call; as a body var it is not part of equals, hashCode or
         * copy.
         */
        var tags: ArrayList<String>? = null

        /**
         * Returns the cache once set, otherwise builds it; when selling_point_tags is null it
         * returns null without caching, so later calls check again.
         */
        fun getTagList(): ArrayList<String>? {
            if (tags != null) return tags
            if (selling_point_tags != null) {
                tags = ArrayList()
                for (tag in selling_point_tags) {
                    // Drops empty strings, e.g. ["hot", "", "new"] caches ["hot", "new"].
                    if (!TextUtils.isEmpty(tag)) {
                        tags!!.add(tag)
                    }
                }
                return tags
            }
            return null
        }
    }
}
