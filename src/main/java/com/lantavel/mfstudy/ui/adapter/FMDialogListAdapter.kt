/*
 * Lists audio titles in a dialog, where the selected item shows an animated GIF in place of its
 * track number. Every row sets the visibility of both the number and the GIF view, so a recycled
 * row never shows both.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.FMBean

/**
 * 音频列表适配器
 */
class FMDialogListAdapter(context: Context, dataList: ArrayList<FMBean.DataBean>, layoutId: Int) : BaseAdapter<FMBean.DataBean>(context, dataList, layoutId) {
    override fun bindItem(holder: ViewHolder, data: FMBean.DataBean, i: Int) {
        // A null name becomes empty text, not the literal "null" that string concatenation would
        // produce.
        if (data.name != null) {
            holder.setText(R.id.tv_title, "" + data.name)
        } else {
            holder.setText(R.id.tv_title, "")
        }
        if (data.selected) {
            holder.setVisibility(R.id.tv_num, View.GONE)
            holder.setVisibility(R.id.checkbox, View.VISIBLE)
            val imageLoader = ImageLoader.with(context)
            imageLoader.asGif().load(R.mipmap.ic_audio_mave)
                    .into(holder.findView<ImageView>(R.id.checkbox))
        } else {
            holder.setVisibility(R.id.checkbox, View.GONE)
            holder.setVisibility(R.id.tv_num, View.VISIBLE)
            // Numbers count from 1 and are padded to two digits: position 0 gives "01", position 9
            // gives "10" and position 99 gives "100".
            if (i + 1 < 10) {
                holder.setText(R.id.tv_num, "0" + (i + 1))
            } else {
                holder.setText(R.id.tv_num, "" + (i + 1))
            }
        }
    }
}
