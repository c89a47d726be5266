/*
 * Generic paging wrapper whose response data is a DataBean holding page counters as strings and an
 * item list typed by the subclass.
 */
package com.lantavel.mfstudy.model.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

//分页基类
abstract class PageBean<T> : BaseResponseBean<PageBean.DataBean<T>>(), Serializable {

    /**
     * SerializedName maps JSON per_page to page_size and JSON data to itemData; every field, the
     * list included, may be null.
     */
    data class DataBean<X>(
            val current_page: String?,
            val from: String?,
            val last_page: String?,
            val next_page_url: String?,
            @SerializedName("per_page")
            val page_size: String?,
            val prev_page_url: String?,
            val to: String?,
            val total: String?,
            @SerializedName("data")
            val itemData: ArrayList<X>?):Serializable
}
