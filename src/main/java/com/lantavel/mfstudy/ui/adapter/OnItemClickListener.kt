/*
 * Receives a clicked row's data, possibly null, and its position.
 */
package com.lantavel.mfstudy.ui.adapter

interface OnItemClickListener {
    fun onItemClick(data: Any?,position: Int)
}
