/*
 * Response carrying a list of categories, each of which may nest a sub_category list of the same
 * type, forming a tree.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable
import java.util.ArrayList

class CategoryBean : BaseResponseBean<ArrayList<CategoryBean.DataBean>>(), Serializable {
    data class DataBean(val id: String?,
                        val name: String?,
                        val sort: String?,
                        val index_max_num: String?,
                        val sub_category: ArrayList<DataBean>?) : Serializable {
        var subCategoryList: ArrayList<IDNameBean>? = null

        /**
         * Null and empty sub_category lists both count as leaves.
         */
        fun isParentCategory(): Boolean {
            return sub_category != null && sub_category.size > 0
        }


    }





}
