/*
 * Shows a list of levels and tracks which one is selected through each item's selected flag.
 * selectLevel rewrites those flags and redraws. bindItem records the position of a selected row as
 * it binds it, and selectLevel later uses that position to clear the subject selections of the
 * previous level. A tap on a name only goes to OnLevelClickListener; the adapter does not change
 * the selection itself.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean
import java.util.ArrayList

class LevelListAdapter constructor(context: Context, dataList: ArrayList<FreeQuestionMenuBean.LevelItem>, layoutId:Int)
    : BaseAdapter<FreeQuestionMenuBean.LevelItem>(context, dataList, layoutId) {

    /**
     * -1 means no selected row has been bound yet; the value changes only in bindItem, and
     * setData3 does not reset it.
     */
    private var selectedPosition = -1

    fun selectLevel(index: Int){
        // Picking the recorded level again returns at once, so its subjects keep their selection.
        if(selectedPosition == index) return
        // The range check skips the initial -1 and a position left over after setData3 has shrunk
        // the list.
        if(selectedPosition in data.indices){
            data[selectedPosition].subject?.forEach{it.selected = false}
        }
        // Every item is rewritten, so only the item at index ends up selected; an index outside
        // the list leaves none selected.
        for((i, item) in data.withIndex()){
            item.selected = index == i
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the first selected item in list order, or null when no item is flagged.
     */
    fun getSelectedLevel(): FreeQuestionMenuBean.LevelItem?{
        for(item in data){
            if(item.selected){
                return item
            }
        }
        return null
    }

    /**
     * A null list just empties the adapter.
     */
    fun setData3(list: ArrayList<FreeQuestionMenuBean.LevelItem>?) {
        data.clear()
        list?.let{data.addAll(it)}
        notifyDataSetChanged()
    }

    private var listener: OnLevelClickListener?= null

    fun setOnLevelClickListener(listener: OnLevelClickListener) {
        this.listener = listener
    }

    override fun bindItem(holder: ViewHolder, data: FreeQuestionMenuBean.LevelItem, position: Int) {
        val tv_name = holder.findView(com.hb.dialog.R.id.tv_name) as TextView
        val itemView = holder.findView<View>(R.id.itemView)
        if(data.title != null){
            tv_name.setText(data.title)
        }else{
            tv_name.setText("")
        }
        if (data.selected) {
            // Recording the position here is what lets selectLevel find the previous level's
            // subjects.
            selectedPosition = position
            itemView.background = context.resources.getDrawable(R.color.backgroundColor)
            tv_name.background = context.resources.getDrawable(R.drawable.shape_level_menu_sel)
            tv_name.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            itemView.background = null
            tv_name.background = null
            tv_name.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        // The callback gets the bound item and its position; it is up to the listener to call
        // selectLevel.
        tv_name.setOnClickListener(View.OnClickListener {
            listener?.onItemClick(data, position)
        })
    }


    interface OnLevelClickListener{
        fun onItemClick(item: FreeQuestionMenuBean.LevelItem, position: Int)
    }
}
