/*
 * Binds article items with a title and thumbnail text. replaceData copies a new list into the
 * adapter and redraws every row.
 */
package com.lantavel.mfstudy.ui.adapter

import android.app.Activity
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.ArticleBean

class HomeTipsAdapter(activity: Activity, dataList: ArrayList<ArticleBean.DateItem>, layoutId: Int) : BaseAdapter<ArticleBean.DateItem>(activity, dataList, layoutId) {

    override fun bindItem(holder: ViewHolder, item: ArticleBean.DateItem, position: Int) {
        holder.setText(2131297159, item.title.toString())

        // Null thumb text writes an empty string, so a recycled row does not keep old text.
        if (item.thumb_text != null) {
            holder.setText(R.id.ucrop_photobox, item.thumb_text!!)
        } else {
            holder.setText(R.id.ucrop_photobox, "")
        }
    }

    /**
     * 替换数据并刷新
     */
    fun replaceData(dataList: ArrayList<ArticleBean.DateItem>) {
        data.clear()
        // The items are copied into data, so later changes to the passed list do not reach the
        // adapter.
        data.addAll(dataList)
        notifyDataSetChanged()
    }
}
