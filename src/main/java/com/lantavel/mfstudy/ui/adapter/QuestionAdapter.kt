/*
 * Lists question tags as a "#" followed by the name. Tapping a row passes that row's bean to
 * questionClickListener once it has been assigned. The constructor is protected.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import com.hb.dialog.R
import com.lantavel.mfstudy.model.bean.IDNameBean

class QuestionAdapter protected constructor(context: Context, dataList: ArrayList<IDNameBean>, layoutId: Int) : BaseAdapter<IDNameBean>(context, dataList, layoutId) {

    private lateinit var questionClickListener: OnItemClickListener

    override fun bindItem(holder: ViewHolder
                          , data: IDNameBean
                          , i: Int) {
        // String concatenation turns a null name into "#null".
        holder.setText(R.id.tv_name, "#" + data.name)
        // questionClickListener is lateinit and has no setter here, so a click before it is assigned
        // is ignored.
        holder.setOnClickListener(View.OnClickListener {
            if (::questionClickListener.isInitialized) {
                questionClickListener.onItemClick(data)
            }
        })
    }


    /**
     * Receives the bean of the tapped row.
     */
    interface OnItemClickListener {
        fun onItemClick(item: IDNameBean)
    }
}
