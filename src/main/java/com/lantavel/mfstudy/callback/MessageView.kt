/*
 * Screen contract that adds a one-argument showMessage beside BaseView's showMessage(text,
 * duration).
 */
package com.lantavel.mfstudy.callback

interface MessageView {

    interface View2 : BaseView {
        fun showMessage(msg: String)
    }
}
