/*
 * Binds one course product per row: the thumbnail loads asynchronously behind a default
 * placeholder, the name and sales count are filled in, a tag row built from the item's tag list is
 * shown or hidden, and the price area is chosen from the item's price fields. Clicks on the tag
 * row and on single tags both go to the adapter's itemClickListener.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.CourseGoodsBean.DataBean
import com.lantavel.mfstudy.ui.widget.flowLayout.FlowViewGroup

import java.util.ArrayList

class CourseGoodsAdapter(
    context: Context,
    dataList: ArrayList<DataBean>,
    layoutId: Int
) : BaseAdapter<DataBean>(context, dataList, layoutId) {
    /**
     * Clears the current list before passing the new one to setData, then redraws every row.
     */
    fun replaceData(dataList: ArrayList<DataBean>) {
        data.clear()
        setData(dataList)
        notifyDataSetChanged()
    }

    override fun bindItem(holder: ViewHolder, data: DataBean, position: Int) {
        //异步加载网络图片
        ImageLoader.with(context).load(data.img).placeholder(R.mipmap.ic_thumb_default)
            .into(holder.findView<ImageView>(R.id.iv_thumb))

        holder.setText(R.id.tv_name, "${data.name}")
        holder.setText(R.id.tv_sale, data.sale + "人购买")
        var tag_layout = holder.findView<FlowViewGroup>(R.id.tag_layout)
        // Tags show only when the list is non-null and non-empty. Otherwise the row is hidden and
        // its click listener is removed, so a recycled holder keeps no handler from an earlier
        // item.
        if (data.getTagList() != null && data.getTagList()!!.size != 0) {
            tag_layout.visibility = View.VISIBLE
            // A click on the tag area reports the whole item with this row's position.
            tag_layout.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(view: View?) {
                    itemClickListener?.onItemClick(data, position)
                }
            })
            // Each bind builds a fresh TagAdapter, so tags from the item this holder showed before
            // are dropped.
            val adapter = TagAdapter(context, R.layout.item_course_tag)
            adapter.setListener(object : OnItemClickListener {
                override fun onItemClick(item: Any?, pos: Int) {
                    // A single tag click passes this row's item but with the tag's index, not the
                    // row position.
                    itemClickListener?.onItemClick(data, pos)
                }
            })
            tag_layout.setAdapter(adapter)
            // Tags are set after the adapter is attached, and notifyDataChanged then draws them.
            adapter.setTags(data.getTagList()!!)
            adapter.notifyDataChanged()
        } else {
            tag_layout.visibility = View.GONE
            tag_layout.setOnClickListener(null)
        }

        val tv_tag = holder.findView<TextView>(R.id.tv_tag)
        val tv_unit = holder.findView<TextView>(R.id.tv_unit)
        // These four cases show "免费" and hide the unit. For example, an empty sell_price or "0.00"
        // both land here.
        if (TextUtils.isEmpty(data.sell_price) || data.sell_price == "免费" || data.sell_price == "0" || data.sell_price == "0.00") {
            holder.setText(R.id.tv_price, "免费")
            tv_unit.visibility = View.GONE
            tv_tag.text = ""
        } else {
            // A group offer wins over a ticket. With num "3", the price shows spell_price and the
            // tag reads "3人团".
            if (data.collage_info != null && !TextUtils.isEmpty(data.collage_info!!.num)) {
                holder.setText(R.id.tv_price, "" + data.collage_info!!.spell_price)
                tv_unit.visibility = View.VISIBLE

                tv_tag.visibility = View.VISIBLE
                tv_tag.text = "" + data.collage_info!!.num + "人团"
            } else if (data.ticket != null && !TextUtils.isEmpty(data.ticket!!.ticket_price)) {
                holder.setText(R.id.tv_price, "" + data.ticket!!.ticket_price)
                tv_unit.visibility = View.VISIBLE

                tv_tag.visibility = View.VISIBLE
                tv_tag.text = "券后价"
            } else {
                // Plain price. The tag text is emptied so a recycled row shows no stale tag.
                holder.setText(R.id.tv_price, "" + data.sell_price)
                tv_unit.visibility = View.VISIBLE
                tv_tag.text = ""
            }
        }
    }
}
