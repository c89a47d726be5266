/*
 * Shows each SpannableString in a TextView, assigning it directly so its spans and styling are
 * kept.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.text.SpannableString
import android.widget.TextView
import com.hb.dialog.R

class SimpleAdapter(context: Context, dataList: ArrayList<SpannableString>, layoutResId: Int) : BaseAdapter<SpannableString>(context, dataList, layoutResId) {
    override fun bindItem(holder: ViewHolder, data: SpannableString, position: Int) {
        holder.findView<TextView>(R.id.tv_name).text = data
    }

}
