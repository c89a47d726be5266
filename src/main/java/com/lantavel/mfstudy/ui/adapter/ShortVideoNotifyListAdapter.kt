/*
 * Binds notifications about short videos. Each row shows the sender's avatar, a rounded video
 * thumbnail, the name, the time and the referenced comment. It also shows either the message text
 * or a like marker. replaceItems swaps the whole list through setData, and addItems appends; both
 * refresh the entire list.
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
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyListBean

class ShortVideoNotifyListAdapter(context: Context, dataList: ArrayList<ShortVideoNotifyListBean.DataBean>, layoutResId: Int) : BaseAdapter<ShortVideoNotifyListBean.DataBean>(context, dataList, layoutResId) {

    fun replaceItems(dataList: ArrayList<ShortVideoNotifyListBean.DataBean>) {
        setData(dataList)
        notifyDataSetChanged()
    }

    fun addItems(dataList: ArrayList<ShortVideoNotifyListBean.DataBean>) {
        dataList.apply {
            data.addAll(dataList)
            notifyDataSetChanged()
        }
    }


    override fun bindItem(holder: ViewHolder, data: ShortVideoNotifyListBean.DataBean, position: Int) {
        data.apply {

            ImageLoader.with(context).load(data.from_user_avatar).placeholder(R.mipmap.new_user).into(holder.findView(R.id.iv_avter))


            // The thumbnail is center-cropped and then rounded on all corners by 4 dp. These
            // options are rebuilt on every bind.
            val multiTransformations = RequestOptions().transform(CenterCrop(), RoundedCorners(DensityUtils.dp2px(context, 4F)))
            Glide.with(context)
                    .load(video_img)
                    .apply(multiTransformations)
                    .placeholder(R.mipmap.ic_thumb_default)
                    .into(holder.findView<ImageView>(2131296620))

            // toString turns a null value into the text "null"; the same applies to time and
            // video_comment below.
            holder.setText(com.hb.dialog.R.id.tv_name,data.from_user_username.toString())
            holder.setText(R.id.tv_date,data.time.toString())  //处理时间显示
            // A like notification hides the text line and shows the like marker. Other entries
            // show their content, which is empty when null. Both branches set visibility because
            // recycled rows keep the previous state.
            if (data.isLike()) {
                holder.setVisibility(R.id.tv_content,View.GONE)
                holder.setVisibility(R.id.tv_like,View.VISIBLE)
            } else {
                holder.setVisibility(R.id.tv_content,View.VISIBLE)
                holder.setVisibility(R.id.tv_like,View.GONE)
                holder.setText(R.id.tv_content, data.content?:"")
            }


            holder.setText(R.id.tv_parent, data.video_comment.toString())

        }
    }
}
