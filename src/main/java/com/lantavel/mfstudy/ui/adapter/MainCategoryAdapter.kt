/*
 * Styles category rows for a ConfirmAdapter subclass by each item's selected flag. A selected row
 * gets a background on the whole row, a shaped background behind the name and bold text. Other
 * rows have both backgrounds cleared and normal weight.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.IDNameBean
import java.util.ArrayList

class MainCategoryAdapter constructor(context: Context, dataList: ArrayList<IDNameBean>, layoutId:Int)
    : ConfirmAdapter(context, dataList, layoutId) {

    override fun bindDetail(holder: ViewHolder, data: IDNameBean) {
        val currentView = holder.findView(R.id.tv_name) as TextView
        // Sets the view's selected state as well, which state-dependent drawables or colors can
        // react to.
        currentView.isSelected = data.selected
        val itemView = holder.findView<View>(R.id.itemView)
        if (data.selected) {
            itemView.background = context.resources.getDrawable(R.color.backgroundColor)
            currentView.background = context.resources.getDrawable(R.drawable.shape_radiobutton_sel_4dp)
            currentView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            // Every style is reset here because reused row views keep whatever styling their
            // previous row set.
            itemView.background = null
            currentView.background = null
            currentView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }
}
