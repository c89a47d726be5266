/*
 * Shows exercise levels as rows with a thumbnail, a title and an optional VIP badge. updateData
 * swaps in a whole new list and sets the flag that gates the badge, then redraws every row.
 * onBuySuccess marks one item as bought by id and redraws only that row. bindItem reads the flag
 * on each bind, so a change to it only shows after updateData runs.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.ExerciseListBean

/**
 * 习题列表适配器
 */
class ExeriseListAdapter(context: Context, dataList: ArrayList<ExerciseListBean.LevelItemBean>, layoutId: Int) : BaseAdapter<ExerciseListBean.LevelItemBean>(context, dataList, layoutId) {
    /**
     * Stays false until updateData is called, and while false no row shows the VIP badge.
     */
    private var showVipTag = false

    fun updateData(dataList: ArrayList<ExerciseListBean.LevelItemBean>, showVipTag: Boolean) {
        this.showVipTag = showVipTag
        // Clears and refills the list inherited from BaseAdapter in place; the !! throws if that
        // list is null.
        data!!.clear()
        data.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Scans in order with i as the row index, so only the first item whose id matches is marked
     * and redrawn; an unknown id changes nothing.
     */
    fun onBuySuccess(id: String) {
        var i = 0
        for (itemBean in data!!) {
            if (itemBean.id == id) {
                itemBean.setBuySuccess()
                notifyItemChanged(i)
                break
            }
            i++
        }
    }

    override fun bindItem(holder: ViewHolder, data: ExerciseListBean.LevelItemBean, i: Int) {
        val imageLoader = ImageLoader.with(context)
        imageLoader.load(data.m_thumb)
                .placeholder(R.mipmap.ic_level_test).into(holder.findView<ImageView>(R.id.iv_icon))
        holder.setText(R.id.tv_name, "" + data.title)


        //显示VIP标识
        if ((data.isVIPGroupBuy() || data.isVIPShareBuy()) && showVipTag && !data.isFree()) {
            val tvVip = holder.findView<TextView>(R.id.tv_vip)
            tvVip.visibility = View.VISIBLE
            if (data.isBuy()) {
                tvVip.background = context.resources.getDrawable(R.mipmap.ic_vip_done)
                tvVip.text = "已开通"
            } else {
                tvVip.background = context.resources.getDrawable(R.mipmap.ic_vip)
                tvVip.text = "去开通"
            }
        } else {
            // Hiding it here matters because a recycled row view may still show the badge from an
            // earlier item.
            holder.setVisibility(R.id.tv_vip, View.GONE)
        }
    }
}
