/*
 * Shows courses as a single-choice list. Courses already bought get grey text and a disabled
 * checkbox, and tapping them only shows a toast. selectedIndex and each item's selected flag
 * together record one choice. applySelection and clearSelection keep the two in step, and
 * getSelectedItem reads the choice back.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.showToast

/**
 * 课程列表适配器
 */
class GiftListAdapter(context: Context, dataList: ArrayList<GiftListBean.GoodsItem>, layoutId: Int) : BaseAdapter<GiftListBean.GoodsItem>(context, dataList, layoutId) {

    /**
     * -1 means no course is selected.
     */
    private var selectedIndex = -1

    override fun bindItem(holder: ViewHolder, item: GiftListBean.GoodsItem, position: Int) {

        val imageView = holder.findView<ImageView>(R.id.iv_img)
        ImageLoader.with(context).load(item.course_thumb).placeholder(R.mipmap.ic_thumb_default).into(imageView)
        val title = holder.findView<TextView>(R.id.tv_title)
        // Bought courses use lighter grey text, and other courses use darker text.
        if (item.isBuy()) {
            title.setTextColor(Color.parseColor("#999999"))
        } else {
            title.setTextColor(Color.parseColor("#333333"))
        }
        if (item.course_name != null) {
            holder.setText(R.id.tv_title, item.course_name!!)
        }

        if (item.isBuy()) {
            holder.setImageResource(R.id.iv_checkbox, R.mipmap.ic_checkbox_unable)
        } else {
            if (item.selected) {
                holder.setImageResource(R.id.iv_checkbox, R.mipmap.ic_checkbox3_sel)
            } else {
                holder.setImageResource(R.id.iv_checkbox, R.mipmap.ic_checkbox2_nol)
            }
        }

        val itemView = holder.findView<View>(R.id.itemView)
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (item.isBuy()) {
                    context.showToast("您已经拥有该课程")
                } else {
                    // Tapping the row that is already selected does nothing, so a choice cannot be
                    // undone by tapping it again.
                    if (selectedIndex != position) {
                        applySelection(position)
                    }
                }
            }
        })

    }

    /** 外部调用：清除选中状态 */
    fun clearSelection() {
        // The index and every item's selected flag are reset, and the list is redrawn.
        data.forEach { it.selected = false }
        selectedIndex = -1
        notifyDataSetChanged()
    }

    /**
     * Every item is visited so that exactly one flag ends up true. For example, selecting 2 while
     * 0 was selected sets item 0 false, item 2 true and selectedIndex to 2. The whole list is
     * redrawn because the previously selected row may be anywhere.
     */
    private fun applySelection(index: Int) {
        data.forEachIndexed { i, item ->
            if (i == index) {
                item.selected = true
                selectedIndex = index
            } else {
                item.selected = false
            }
        }
        notifyDataSetChanged()
    }

    /** 返回当前选中的课程，可能为 null */
    fun getSelectedItem(): GiftListBean.GoodsItem? {
        // The range check returns null for -1 or for an index past the end after data shrinks.
        return if (selectedIndex in data.indices) data[selectedIndex] else null
    }

    override fun getItemCount(): Int {
        // Both branches give data.size.
        return if (data.isEmpty()) 0 else data.size
    }

}
