/*
 * Models a response whose payload is a list of group-buy entries, each carrying ids, prices,
 * display text, tag strings and teacher records.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

class GroupBuyBean : BaseResponseBean<ArrayList<GroupBuyBean.DataBean>>(), Serializable {

    /**
     * Every field is a nullable string or list, so callers must null-check and parse values such
     * as num, spell_price and sell_price before using them as numbers.
     */
    data class DataBean(
            val collage_id: String?,
            val app_active: String?,
            val num: String?,
            val title: String?,
            val id: String?,
    val goods_id: String?,
    val spell_price: String?,
    val sell_price: String?,
    val name: String?,
    val img: String?,
    val buy_url: String?,
    val sale: String?,
    val supplier_id: String?,
    val selling_point_tags: ArrayList<String>?,
    val teachers: ArrayList<CourseGuessBean.Teacher>?
    ):Serializable
}
