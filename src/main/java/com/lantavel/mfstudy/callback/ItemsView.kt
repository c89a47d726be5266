/*
 * Generic screen contract whose showItems takes a list, which may be null, of any element type.
 */
package com.lantavel.mfstudy.callback

interface ItemsView {

    interface View2 : BaseView {
        fun showItems(items: ArrayList<*>?)
    }
}
