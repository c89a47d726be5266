/*
 * Adds an optional footer row after the data rows of BaseAdapter. When footerEnabled is true,
 * getItemCount adds one, getItemViewType marks the slot just past the last item as the footer,
 * onCreateViewHolder inflates a fixed layout for it, and bindViewHolder skips it. Subclasses
 * implement bindItem only for data rows.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.lantavel.mfstudy.R

/**
 * 带页脚的基础适配器
 */
abstract class FooterBaseAdapter<T>(context: Context, dataList: ArrayList<T>, layoutId: Int) : BaseAdapter<T>(context, dataList, layoutId) {
    /**
     * setFooterEnabled only sets this field and does not notify, so the caller must refresh the
     * list for the extra row to appear or go away.
     */
    @JvmField protected var footerEnabled = false
    /**
     * The two view types only need different values, because onCreateViewHolder and bindViewHolder
     * compare against them.
     */
    @JvmField protected val normalViewType = 1
    @JvmField protected val footerViewType = 2

    protected fun getNormalViewType(): Int {
        return normalViewType
    }

    protected fun getFooterViewType(): Int {
        return footerViewType
    }

    fun setFooterEnabled(footerEnabled: Boolean) {
        this.footerEnabled = footerEnabled
    }

    fun isFooterEnabled(): Boolean {
        return footerEnabled
    }

    /**
     * 设置数据
     *
     * @param dataList
     */
    open fun replaceData(dataList: ArrayList<T>) {
        data!!.clear()
        data!!.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     *
     * @param dataList
     */
    open fun addData(dataList: ArrayList<T>) {
        data!!.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The type check must come first: at the footer position, data[position] would index one past
     * the end of the list.
     */
    override fun bindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) != footerViewType) {
            bindItem(holder, data!![position], position)
            if (itemClickListener != null) {
                // The listener reads data at click time using the position captured when the row
                // was bound.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        itemClickListener!!.onItemClick(data!![position], position)
                    }
                })
            }
            if (itemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        return itemLongClickListener!!.onItemLongClick(data!![position], position)
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 items with the footer enabled give 6 rows, and the footer sits at
        // position 5.
        return if (footerEnabled) data!!.size + 1 else data!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        val holder: ViewHolder
        // i is the view type returned by getItemViewType, not a position.
        if (i == footerViewType) {
            holder = ViewHolder(inflater?.inflate(R.layout.item_simple_course, parent, false)!!)
        } else {
            holder = ViewHolder(inflater?.inflate(layoutId, parent, false)!!)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // Only the one slot equal to the data size is the footer; with an empty list and the
        // footer enabled, position 0 is the footer.
        return if (footerEnabled && position == data!!.size) {
            footerViewType
        } else {
            normalViewType
        }
    }
}
