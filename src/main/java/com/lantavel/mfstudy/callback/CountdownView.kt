package com.lantavel.mfstudy.callback

interface CountdownView {

    interface View2 : BaseView {
        /**
         * seconds is the time left, 0 once it runs out; onCountdownStart comes before the first.
         */
        fun showCountdown(seconds: Long)
        fun onCountdownStart()
    }
}
