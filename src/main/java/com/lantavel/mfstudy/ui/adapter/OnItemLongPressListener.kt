/*
 * Receives long-pressed row data; its Boolean becomes the long-click result.
 */
package com.lantavel.mfstudy.ui.adapter

interface OnItemLongPressListener {
    fun onItemLongClick(data: Any?,position: Int):Boolean
}
