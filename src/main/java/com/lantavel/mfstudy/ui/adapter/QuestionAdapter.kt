package com.lantavel.mfstudy.ui.adapter

import android.view.View
import com.hb.dialog.R
import com.lantavel.mfstudy.model.bean.IDNameBean

class QuestionAdapter protected constructor() : BaseAdapter<IDNameBean>(null, null, 0) {

    private lateinit var itemClickListener: OnItemClickListener

    /**
     * Names are shown with a leading "#".
     */
    override fun bindItem(holder: ViewHolder
                          , data: IDNameBean
                          , i: Int) {
        holder.setText(R.id.tv_name, "#" + data.name)
        // itemClickListener is lateinit and has no setter here, so a click before it is assigned
        // throws.
        holder.setOnClickListener(View.OnClickListener {
            itemClickListener.onItemClick(data)
        })
    }


    interface OnItemClickListener {
        fun onItemClick(item: IDNameBean)
    }
}
