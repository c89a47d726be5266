package com.lantavel.mfstudy.callback

interface CollectView {

    interface View2 : BaseView {
        fun onCountdownStart()
        /**
         * Seconds left before another code may be asked for, 0 once it runs out.
         */
        fun showCountdown(seconds: Long)
    }
}
