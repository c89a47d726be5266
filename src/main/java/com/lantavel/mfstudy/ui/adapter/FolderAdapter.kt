/*
 * Shows one text per folder entry: bindItem writes the name into tv_title, and a null name shows
 * as empty text rather than the literal "null".
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context

import com.hb.dialog.R
import com.lantavel.mfstudy.model.bean.FreeFileBean

/**
 * 文件夹列表适配器
 */
class FolderAdapter(context: Context, dataList: ArrayList<FreeFileBean.DataBean>, layoutId: Int) : BaseAdapter<FreeFileBean.DataBean>(context, dataList, layoutId) {
    override fun bindItem(holder: ViewHolder, data: FreeFileBean.DataBean, i: Int) {
        if (data.name != null) {
            holder.setText(R.id.tv_title, "" + data.name)
        } else {
            holder.setText(R.id.tv_title, "")
        }
    }
}
