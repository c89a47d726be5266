/*
 * Screen contract for a badge whose text, which may be null, belongs to a given position, plus an
 * onComplete signal.
 */
package com.lantavel.mfstudy.callback

interface ProgressView {

    interface View2 : BaseView {
        /**
         * 显示数字角标
         */
        fun showBadge(text: String?, position: Int)

        fun onComplete()
    }
}
