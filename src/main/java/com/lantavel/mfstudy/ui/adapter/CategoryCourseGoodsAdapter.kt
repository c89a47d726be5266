/*
 * Binds course goods rows: name, sale count, original price, a promotional price line,
 * selling-point tag chips and teacher icons. Callers grow or empty the shared list with appendData
 * and clearData, and each of these redraws every row. Rows are recycled, so each branch in
 * bindItem resets the views the other branch touched, such as the strike-through flag, price
 * visibility and the added child views.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.CategoryGoodsBean.DataBean
import com.lantavel.mfstudy.ui.widget.TeacherIconView

class CategoryCourseGoodsAdapter: BaseAdapter<DataBean> {
    private var checkable: Boolean

    constructor(context: Context, dataList: ArrayList<DataBean>, layoutId: Int): super(context, dataList, layoutId) {
        checkable = false
    }

    fun appendData(dataList: ArrayList<DataBean>) {
        getData().addAll(dataList)
        notifyDataSetChanged()
    }

    fun clearData() {
        getData().clear()
        notifyDataSetChanged()
    }

    fun isCheckable(): Boolean {
        return checkable
    }

    fun setCheckable(checkable: Boolean) {
        this.checkable = checkable
    }

    override protected fun bindItem(holder: ViewHolder, data: DataBean, position: Int) {
        if (data.name != null) {
            holder.setText(R.id.tv_name, data.name)
        } else {
            holder.setText(R.id.tv_name, "")
        }
        if (!TextUtils.isEmpty(data.sale)) {
            holder.setText(R.id.tv_total_study, "已售" + data.sale + "人")
        } else {
            holder.setText(R.id.tv_total_study, "")
        }
        val sellPriceTv: TextView = holder.findView(R.id.tv_old_price) as TextView
        if (!TextUtils.isEmpty(data.sell_price)) {
            sellPriceTv.setText("原价￥" + data.sell_price)
        } else {
            sellPriceTv.setText("")
        }
        // Group-buy pricing wins when both num and spell_price are non-empty. Otherwise a
        // non-empty coupon price strikes through the original price, and with neither the second
        // price line is hidden. Example: num 3 and spell_price 99 put "3", the fixed group text
        // and "99" into tv_new_price.
        if (TextUtils.isEmpty(data.collage_info?.num) || TextUtils.isEmpty(data.collage_info?.spell_price)) {
            if (!TextUtils.isEmpty(data.ticket?.ticket_price)) {
                // setFlags replaces all paint flags rather than adding one, and the other branches
                // pass 0 to drop the strike-through from a recycled view.
                sellPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG)
                holder.setVisibility(R.id.tv_new_price, View.VISIBLE)
                holder.setText(R.id.tv_new_price, "券后价￥" + data.ticket!!.ticket_price)
            } else {
                sellPriceTv.getPaint().setFlags(0)
                holder.setVisibility(R.id.tv_new_price, View.GONE)
                holder.setText(R.id.tv_new_price, "")
            }
        } else {
            sellPriceTv.getPaint().setFlags(0)
            holder.setVisibility(R.id.tv_new_price, View.VISIBLE)
            holder.setText(R.id.tv_new_price, data.collage_info!!.num.toString() + "人团￥" + data.collage_info!!.spell_price)
        }
        val tags = data.selling_point_tags
        val tagLayout = holder.findView(R.id.tag_layout) as LinearLayout
        if (tags != null && tags.size > 0) {
            // Old chips are removed first so a recycled row does not keep the previous item's
            // tags.
            tagLayout.removeAllViews()
            for (tag in tags) {
                val tagTv = LayoutInflater.from(getContext()).inflate(R.layout.item_selling_tag, null, false) as TextView
                tagTv.setText(tag)
                // -2 is LayoutParams.WRAP_CONTENT for width and height, and the right margin of 10
                // is in pixels.
                val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-2, -2)
                params.rightMargin = 10
                tagTv.setLayoutParams(params)
                tagLayout.addView(tagTv)
            }
        } else {
            tagLayout.removeAllViews()
        }
        val teachers = data.teachers
        val headsLayout: LinearLayout = holder.findView(R.id.media_actions) as LinearLayout
        if (teachers != null && teachers.size > 0) {
            headsLayout.removeAllViews()
            // Destructuring skips each teacher's first component and passes the third and second
            // components, in that order, to setTeacher.
            for ((_, heads, name1) in teachers) {
                val teacher = TeacherIconView(getContext())
                teacher.setTeacher(name1, heads)
                headsLayout.addView(teacher)
            }
        } else {
            headsLayout.removeAllViews()
        }
        // When an item click listener is registered, BaseAdapter.bindViewHolder replaces this
        // itemView listener right after bindItem returns. The tag and teacher containers keep this
        // one, so taps on them still reach the same listener.
        val itemClickListener = View.OnClickListener {
            if (getItemClickListener()!=null) {
                getItemClickListener()?.onItemClick(data, position)
            }
        }
        holder.itemView.setOnClickListener(itemClickListener)
        tagLayout.setOnClickListener(itemClickListener)
        headsLayout.setOnClickListener(itemClickListener)
    }
}
