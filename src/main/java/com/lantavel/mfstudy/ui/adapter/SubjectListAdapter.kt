/*
 * Lists subjects as tappable labels and highlights those whose selected flag is set.
 * replaceSubjects loads a new list and selects the first subject when none arrives selected. Taps
 * are only forwarded to the listener; the adapter itself never changes selected flags after
 * loading.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.model.bean.FreeQuestionMenuBean

class SubjectListAdapter(context: Context, dataList: ArrayList<FreeQuestionMenuBean.Subject>, layoutResId: Int) : BaseAdapter<FreeQuestionMenuBean.Subject>(context, dataList, layoutResId) {

    private var listener: SubjectClickListener? = null

    private var selectedIndex=-1

    fun setListener( listener:SubjectClickListener){
        this.listener=listener
    }
    /**
     * Scans in order and returns the first selected subject. It returns null for an empty list or
     * when none is selected.
     */
    val selectedSubject: FreeQuestionMenuBean.Subject?
    get() {
        data.onEach {
            if (it.selected){
                return  it
            }
        }
        return null
    }

    /**
     * A null list just clears the adapter. For example, three subjects with none selected leave
     * the first one selected.
     */
    fun replaceSubjects(list: ArrayList<FreeQuestionMenuBean.Subject>?){
        data.clear()
        if(list != null){
            data.addAll(list)
        }
        if(data.size > 0){
            if (selectedSubject==null){
                data[0].selected=true
            }
        }


        notifyDataSetChanged()
    }

    override fun bindItem(holder: ViewHolder, data: FreeQuestionMenuBean.Subject, position: Int) {
        holder.apply {
            val itemView=holder.findView<View>(R.id.itemView)
            val tvName=holder.findView<TextView>(com.hb.dialog.R.id.tv_name)
            tvName.text=data.title?:""
            // Both branches set a background because a recycled label keeps the previous row's
            // background.
            if (data.selected) {
                selectedIndex=position
                tvName.setBackground(context.resources.getDrawable(R.drawable.btn_radius_yellow_19dp))
            }else{
                tvName.setBackground(context.resources.getDrawable(R.drawable.shape_radius_gray_line_19dp))
            }
                tvName.setOnClickListener {
                    listener?.apply {
                        listener!!.onSubjectClick(data, position)
                    }
                }
        }
    }


    interface SubjectClickListener{
        fun onSubjectClick(subject: FreeQuestionMenuBean.Subject,position: Int)
    }
}
