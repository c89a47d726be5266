/*
 * Binds course rows for a FooterBaseAdapter: it loads each thumb through ImageLoader into the
 * row's ImageView, with a placeholder, and fills in the title, the tag and the base_members count
 * followed by a fixed suffix.
 */
package com.lantavel.mfstudy.ui.adapter

import android.app.Activity
import android.widget.ImageView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import java.util.ArrayList

class NiceCourseAdapter constructor(activity: Activity, dataList: ArrayList<NiceCourseBean.DataItem>, layoutId:Int)
    : FooterBaseAdapter<NiceCourseBean.DataItem>(activity, dataList, layoutId) {


    override fun bindItem(holder: ViewHolder, data: NiceCourseBean.DataItem, i: Int) {
        // The placeholder is shown until thumb loads.
        ImageLoader.with(context).load(data.thumb)
                .placeholder(R.mipmap.ic_un_login)
                .into(holder.findView(R.id.lLayout_content) as ImageView)

        holder.setText(R.id.tv_name, data.course_title.toString())
        holder.setText(R.id.ucrop_photobox, data.tag.toString())
        // The count is turned into text and the fixed suffix is added; if base_members is null,
        // Kotlin's toString gives the text null.
        holder.setText(R.id.tv_flag, data.base_members.toString() + "已学")
    }
}
