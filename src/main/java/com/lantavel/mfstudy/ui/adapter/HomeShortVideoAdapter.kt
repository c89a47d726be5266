/*
 * Binds short-video items with a rounded thumbnail and a title. The first row also shows the live
 * video container, and the last row shows the gallery. replaceData keeps only enabled items.
 * updateInteraction patches reply and like values in place without notifying, so views show the
 * change only when the row is next bound.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.ShortVideoBean

class HomeShortVideoAdapter(context: Context, dataList: ArrayList<ShortVideoBean.DataItem>, layoutId: Int) : BaseAdapter<ShortVideoBean.DataItem>(context, dataList, layoutId) {

    override fun bindItem(holder: ViewHolder, item: ShortVideoBean.DataItem, position: Int) {

        // Only position 0 shows the container.
        if (position == 0) {
            holder.setVisibility(R.id.live_video_container, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.live_video_container, View.GONE)
        }

        // Only the last position shows the gallery. With a single item, that row shows both.
        if (position == data.size - 1) {
            holder.setVisibility(R.id.rv_gallery, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.rv_gallery, View.GONE)
        }

        // The image is center-cropped first and then rounded with a 4dp radius converted to
        // pixels.
        val options = RequestOptions().transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(context, 4f)))
        ImageLoader.with(context).load(item.logo).apply(options).placeholder(R.mipmap.ic_un_login)
            .into(holder.findView<ImageView>(R.id.lLayout_content))

        if (item.title != null) {
            holder.setText(2131297159, item.title!!)
        } else {
            holder.setText(2131297159, "")
        }

    }

    fun replaceData(dataList: ArrayList<ShortVideoBean.DataItem>) {
        data.clear()
        for (item in dataList) {
            // Disabled items are skipped, so data can end up shorter than the list passed in.
            if (item.isEnable()) {
                data.add(item)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 局部更新指定 id 的条目互动数据（不触发整体刷新）
     */
    fun updateInteraction(id: String, replies: String, likes: String, isLike: String) {
        // Only the first item with this id is changed. Empty arguments leave their fields as they
        // were.
        for (item in data) {
            if (item.id == id) {
                if (!TextUtils.isEmpty(replies)) item.replies = replies
                if (!TextUtils.isEmpty(likes)) item.likes = likes
                if (!TextUtils.isEmpty(isLike)) item.is_like = isLike
                break
            }
        }
    }
}
