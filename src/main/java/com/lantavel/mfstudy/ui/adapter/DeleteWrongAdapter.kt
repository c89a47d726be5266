/*
 * Shows a selection checkbox on each confirm-list row, drawn from the item's selected flag.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.IDNameBean

import java.util.ArrayList

class DeleteWrongAdapter(context: Context, dataList: ArrayList<IDNameBean>, layoutId: Int) :
    ConfirmAdapter(context, dataList, layoutId) {

    /**
     * Makes the checkbox image visible and picks the selected or unselected picture each time the
     * row is bound.
     */
    override fun bindDetail(holder: ViewHolder, data: IDNameBean) {
        val iv_clip = holder.findView<ImageView>(R.id.clip_horizontal)
        iv_clip.visibility = View.VISIBLE
        if (data.selected) {
            iv_clip.setImageResource(R.mipmap.ic_checkbox3_sel)
        } else {
            iv_clip.setImageResource(R.mipmap.ic_checkbox2_nol)
        }
    }

}
