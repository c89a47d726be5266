/*
 * Binds recommended courses with image, title and a price chosen by priority: free, then group-buy
 * price, then ticket price, then plain selling price. The unit and type labels are shown or hidden
 * to match the chosen case.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.model.bean.CourseGuessBean

/**
 * 猜你喜欢的课程列表
 */
class HotCourseListAdapter(context: Context, dataList: ArrayList<CourseGuessBean.GuessItemBean>, layoutId: Int) : BaseAdapter<CourseGuessBean.GuessItemBean>(context, dataList, layoutId) {


    override fun bindItem(holder: ViewHolder, item: CourseGuessBean.GuessItemBean, position: Int) {

        val imageView = holder.findView<ImageView>(R.id.iv_img)
        ImageLoader.with(context).load(item.img).placeholder(R.mipmap.ic_thumb_default).into(imageView)

        holder.setText(R.id.tv_title, item.title.toString())
        val tv_type = holder.findView<TextView>(R.id.tv_type)
        val tv_unit = holder.findView<TextView>(R.id.tv_unit)
        val sell_price = item.sell_price
        // Only these exact values count as free. For example, "0.0" does not match and is shown as
        // a price.
        if (TextUtils.isEmpty(sell_price) || sell_price == "免费" || sell_price == "0" || sell_price == "0.00") {
            holder.setText(R.id.tv_price, "免费")
            tv_unit.visibility = View.GONE
            tv_type.visibility = View.GONE
        } else {
            val collage_info = item.collage_info
            val ticket = item.ticket
            // A group-buy price wins over a ticket. For example, num "3" shows spell_price with
            // the label "3人团".
            if (collage_info != null && !TextUtils.isEmpty(collage_info.num)) {
                holder.setText(R.id.tv_price, collage_info.spell_price.toString())
                tv_unit.visibility = View.VISIBLE
                tv_type.visibility = View.VISIBLE
                tv_type.text = collage_info.num + "人团"
            } else if (ticket != null && !TextUtils.isEmpty(ticket.ticket_price)) {
                holder.setText(R.id.tv_price, ticket.ticket_price.toString())
                tv_unit.visibility = View.VISIBLE
                tv_type.visibility = View.VISIBLE
                tv_type.text = "券后价"
            } else {
                // The plain price keeps the unit but hides the type label.
                holder.setText(R.id.tv_price, sell_price.toString())
                tv_unit.visibility = View.VISIBLE
                tv_type.visibility = View.GONE
            }
        }

    }

    /**
     * 替换数据并刷新
     */
    fun replaceData(dataList: ArrayList<CourseGuessBean.GuessItemBean>) {
        // The list is emptied before setData, and then every row is redrawn.
        data.clear()
        setData(dataList)
        notifyDataSetChanged()
    }

}
