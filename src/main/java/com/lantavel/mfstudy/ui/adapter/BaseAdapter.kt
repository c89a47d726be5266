/*
 * Provides a RecyclerView adapter skeleton over a mutable ArrayList, so subclasses only write the
 * per-item binding. RecyclerView calls onCreateViewHolder, which hands off to createItemHolder to
 * inflate a layout into a ViewHolder. It then calls onBindViewHolder, which goes through
 * bindViewHolder to the abstract bindItem and afterwards attaches any registered click and
 * long-click listeners. The item count and the bound items both read the same list field, so after
 * setData or in-place changes the caller must trigger a notify call itself.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>: RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @JvmField protected val context: Context
    /**
     * Holds the caller's list by reference rather than a copy, so changes made through getData()
     * or by the caller appear on the next bind.
     */
    @JvmField protected var data: ArrayList<T>
    @JvmField protected val inflater: LayoutInflater
    @JvmField protected var layoutId: Int
    @JvmField protected var itemClickListener: OnItemClickListener? = null
    @JvmField protected var itemLongClickListener: OnItemLongPressListener? = null
    private var itemViewTypeProvider: ItemSpanCalculator<in T>? = null

    constructor(context: Context, data: ArrayList<T>, layoutId: Int): super() {
        this.context = context
        this.layoutId = layoutId
        this.data = data
        this.inflater = LayoutInflater.from(this.context)
    }

    public fun setData(data: ArrayList<T>) {
        this.data = data
    }

    fun getContext(): Context {
        return context
    }

    public fun getData(): ArrayList<T> {
        return data
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from createItemHolder, whose return type is
        // ViewHolder.
        bindViewHolder(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    protected fun getInflater(): LayoutInflater? {
        return inflater
    }

    protected fun getItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    open fun createItemHolder(parent: ViewGroup, type: Int): ViewHolder {
        var layout = layoutId
        // with a view type provider the view type is used as the layout id
        if (itemViewTypeProvider != null) {
            layout = type
            this.layoutId = layout
        }
        val v: View = inflater.inflate(layout, parent, false)
        return ViewHolder(v)
    }

    override fun getItemViewType(position: Int): Int {
        // Without a provider the default view type is 0 for every row, so all rows share one type
        // and createItemHolder inflates layoutId. With a provider the returned number must be a
        // layout resource id.
        return if (itemViewTypeProvider != null) itemViewTypeProvider!!.calculateSpan(data[position], position) else super.getItemViewType(position)
    }

    open fun bindViewHolder(holder: ViewHolder, position: Int) {
        // Listeners are attached only if they are already registered at bind time, and they
        // capture the position of this bind.
        bindItem(holder, data[position], position)
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(View.OnClickListener { getItemClickListener()!!.onItemClick(getData()[position], position) })
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(View.OnLongClickListener {
                itemLongClickListener!!.onItemLongClick(getData()[position], position)
            })
        }
    }

    protected abstract fun bindItem(holder: ViewHolder, data: T, position: Int)

    override fun getItemCount(): Int {
        return data.size
    }
}
