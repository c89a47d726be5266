/*
 * Response bean carrying a list of course goods, where each item lazily derives a filtered tag
 * list from its selling points.
 */
package com.lantavel.mfstudy.model.bean

import android.text.TextUtils
import java.io.Serializable

class CourseGoodsBean : BaseResponseBean<ArrayList<CourseGoodsBean.DataBean>>(), Serializable {

    data class DataBean(
        val id: String?,
        val name: String?,
        val img: String?,
        val url: String?,
        val sale: String?,
        val sell_price: String?,
        val selling_point_tags: ArrayList<String>?,
        val collage_info: CourseGuessBean.CollageInfo?,
        val ticket: CourseGuessBean.Ticket?
    ) : Serializable {
        /**
         * Declared in the class body, so it is left out of data-class equals, hashCode and copy; a
         * value set here beforehand is returned unchanged.
         */
        var tags: ArrayList<String>? = null

        // Builds the tag list once from the non-empty selling points and caches it.
        fun getTagList(): java.util.ArrayList<String>? {
            if (tags != null)
                return tags
            // Null selling points cache nothing, so each call returns null again, while an empty
            // list caches an empty result.
            if (selling_point_tags != null) {
                tags = java.util.ArrayList()
                selling_point_tags.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        tags!!.add(it)
                    }
                }
            } else
                return null
            return tags
        }
    }
}
