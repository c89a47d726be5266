/*
 * Wraps a RecyclerView row view and caches each child it finds by id, so repeated binds skip
 * findViewById. Each setter looks up a child, changes one property and returns the holder, so
 * calls can be chained.
 */
package com.lantavel.mfstudy.ui.adapter

import android.annotation.SuppressLint
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var views: SparseArray<View>? = SparseArray()

    /**
     * A child that is not found yields null. A null entry reads as missing, so it is looked up
     * again on the next call.
     */
    fun <T : View> findView(id: Int): T {
        var view: View?=views?.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views?.put(id, view)
        }

        return view as T
    }

    /**
     * Concatenation turns text into a plain String, so spans in a SpannableString are not kept.
     */
    @SuppressLint("SetTextI18n")
    fun setText(id: Int, text:CharSequence) : ViewHolder {
        val tv = findView<TextView>(id)
        tv.text = "" + text
        return this
    }

    fun setProgress(id: Int, max: Int, progress: Int) : ViewHolder{
        val pb = findView<ProgressBar>(id)
        pb.max = max
        pb.progress = progress
        return this
    }

    fun setImageResource(id: Int,resId: Int) :ViewHolder{
        val imageView = findView<ImageView>(id)
        imageView.setImageResource(resId)
        return this
    }

    fun setVisibility(id: Int,visibility: Int) : ViewHolder{
        val view = findView<View>(id)
        view.visibility = visibility
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener){
        itemView.setOnClickListener(listener)
    }
}
