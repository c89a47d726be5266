/*
 * Returns the column span an item at this position should take.
 */
package com.lantavel.mfstudy.ui.adapter

interface ItemSpanCalculator<in T> {

    fun calculateSpan(itemData:T,position:Int):Int
}
