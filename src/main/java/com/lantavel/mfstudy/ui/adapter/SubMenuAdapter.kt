/*
 * Adds one binding step: the title view's selected state follows each IDNameBean's selected flag,
 * set or cleared on every bind.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.IDNameBean

class SubMenuAdapter(context: Context, dataList: ArrayList<IDNameBean>, layoutResId: Int) : ConfirmAdapter(context, dataList, layoutResId) {
    override fun bindDetail(holder: ViewHolder, data: IDNameBean) {
        holder.findView<TextView>(R.id.tv_title).isSelected = data.selected
    }

}
