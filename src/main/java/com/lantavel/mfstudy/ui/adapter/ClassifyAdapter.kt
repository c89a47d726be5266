/*
 * Shows selectable category labels whose selection lives in each item's selected flag, with a
 * separate listener for taps on the label text. selectItem rewrites the flags and redraws.
 * bindItem turns the flags into backgrounds and records the last bound selected row in
 * selectedPosition.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.widget.TextView
import com.hb.dialog.R
import com.lantavel.mfstudy.model.bean.FreeFileBean.DataBean

class ClassifyAdapter : BaseAdapter<DataBean> {
    interface ClassifyItemListener {
        fun onItemClick(data: DataBean, position: Int)
    }

    private var selectedPosition: Int
    private var listener: ClassifyItemListener? = null

    constructor(context: Context, dataList: ArrayList<DataBean>, layoutId: Int) : super(context, dataList, layoutId) {
        selectedPosition = -1
    }

    fun setListener(listener: ClassifyItemListener) {
        this.listener = listener
    }

    fun selectItem(positon: Int) {
        // selectedPosition changes only when a selected row is bound, so this early return needs
        // both it and the flag to match. getOrNull keeps an out-of-range index from throwing, and
        // such an index then clears every flag.
        if (selectedPosition == positon && getData().getOrNull(positon)?.selected == true) {
            return
        }
        var i = 0
        for (data in getData()) {
            data.selected = i == positon
            i++
        }
        notifyDataSetChanged()
    }

    fun replaceData(dataList: ArrayList<DataBean>) {
        getData().clear()
        getData().addAll(dataList)
        notifyDataSetChanged()
    }

    override fun bindItem(holder: ViewHolder, data: DataBean, position: Int) {
        val textView: TextView = holder.findView(R.id.tv_name) as TextView
        if (data.name != null) {
            textView.text = data.name
        } else {
            textView.text = ""
        }
        if (data.selected) {
            this.selectedPosition = position
            textView.setBackground(getContext().getResources().getDrawable(com.lantavel.mfstudy.R.drawable.shape_radiobutton_sel_4dp))
        } else {
            textView.setBackground(getContext().getResources().getDrawable(com.lantavel.mfstudy.R.drawable.shape_radiobutton_nol_4dp))
        }
        // The listener sits on the label, not on itemView, and receives the position captured at
        // this bind.
        textView.setOnClickListener {
            if (listener != null) {
                listener!!.onItemClick(data, position)
            }
        }
    }
}
