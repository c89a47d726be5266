/*
 * Binds audio catalogue entries as a rounded thumbnail, a name and a play count. It calls Glide
 * directly instead of the ImageLoader wrapper used by the other adapters, so it can add crop and
 * corner transforms.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.model.bean.FMBean

/**
 * 音频目录适配器
 */
class FMMenuAdapter(context: Context, dataList: ArrayList<FMBean.DataBean>, layoutId: Int) : BaseAdapter<FMBean.DataBean>(context, dataList, layoutId) {
    override fun bindItem(holder: ViewHolder, data: FMBean.DataBean, position: Int) {
        // Glide applies the transforms in order, so the image is centre-cropped first and the
        // rounded corners are cut from the cropped result. The 4dp radius is converted to pixels
        // by DensityUtils.dp2px.
        val options = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(DensityUtils.dp2px(context, 4f)))
        Glide.with(context)
                .load(data.img_url)
                .apply(options)
                .placeholder(R.mipmap.ic_thumb_default)
                .into(holder.findView<View>(R.id.iv_icon) as ImageView)
        // A null name shows as empty text rather than "null".
        if (data.name != null) {
            holder.setText(R.id.tv_name, "" + data.name)
        } else {
            holder.setText(R.id.tv_name, "")
        }
        // 播放次数
        if (data.play_num != null) {
            // A null play_num shows "0", not blank text.
            holder.setText(2131297040, "" + data.play_num)
        } else {
            holder.setText(2131297040, "0")
        }
    }
}
