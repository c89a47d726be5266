/*
 * Renders a ranked hot-search keyword list: each row shows its 1-based rank in tv_flag and the
 * keyword in tv_title, and the top three ranks get a different rank color from the rest.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.hb.dialog.R
import com.lantavel.mfstudy.model.bean.HotSearchKeywoedBean
import java.util.ArrayList

class HotSearchAdapter constructor(context: Context, dataList: ArrayList<HotSearchKeywoedBean.DataBean>, layoutId:Int)
    : BaseAdapter<HotSearchKeywoedBean.DataBean>(context, dataList, layoutId){

    /**
     * Both colors are parsed once per adapter, so bindItem does not reparse them for every row it
     * binds.
     */
    private val highlightColor = Color.parseColor("#FE4C4B")
    private val mutedColor = Color.parseColor("#AAAAAA")

    override fun getItemCount(): Int {
        return if(data.isEmpty()) 0 else data.size
    }

    override fun bindItem(holder: ViewHolder, data: HotSearchKeywoedBean.DataBean, i: Int) {
        // the first three entries are highlighted
        if(i < 3){
            (holder.findView(com.lantavel.mfstudy.R.id.tv_flag) as TextView).setTextColor(highlightColor)
        }else{
            (holder.findView(com.lantavel.mfstudy.R.id.tv_flag) as TextView).setTextColor(mutedColor)
        }
        // Position 0 shows rank 1, so position 2 (rank 3) is the last row given the highlight
        // color.
        holder.setText(com.lantavel.mfstudy.R.id.tv_flag, (i + 1).toString())
        holder.setText(R.id.tv_title, data.keyword.toString())
    }
}
