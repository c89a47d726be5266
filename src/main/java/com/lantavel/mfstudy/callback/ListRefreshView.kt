package com.lantavel.mfstudy.callback

interface ListRefreshView {

    interface View2 : BaseView {
        fun onCountdownStart()
        fun onCardBound()
        /**
         * Seconds left before another code may be asked for, 0 once it runs out.
         */
        fun showCountdown(seconds: Long)
    }
}
