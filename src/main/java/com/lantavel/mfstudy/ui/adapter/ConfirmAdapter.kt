package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.IDNameBean

abstract class ConfirmAdapter: BaseAdapter<IDNameBean> {

    /**
     * -1 means nothing selected yet.
     */
    private var selectedPosition: Int = -1

    constructor(context: Context, dataList: ArrayList<IDNameBean>, layoutId: Int) : super(context, dataList, layoutId) {
    }

    fun selectPosition(position: Int) {
        // Reselecting the current position is a no-op, so no redundant rebind.
        if (selectedPosition != position) {
            var i = 0
            selectedPosition = -1
            for (data in getData()) {
                if (position == i) {
                    // selectedPosition is reset first and only set again when position matches an index in the list,
                    // so an out-of-range call clears every flag and the index.
                    selectedPosition = position
                    data.selected = true
                } else {
                    data.selected = false
                }
                i++
            }
            notifyDataSetChanged()
        }
    }

    fun getSelectedItem(): IDNameBean? {
        // An index left from a longer list that exceeds the current size yields no item.
        if (getData().size > 0 && selectedPosition != -1 && selectedPosition < getData().size) {
            return getData()[selectedPosition]
        }
        return null
    }

    protected override fun bindItem(holder: ViewHolder, data: IDNameBean, position: Int) {
        (holder.findView(R.id.tv_name) as TextView).text = data.name
        // Subclasses fill in the rest of the row after the shared name is set.
        bindDetail(holder, data)
    }

    abstract fun bindDetail(holder: ViewHolder, data: IDNameBean)
}
