package com.lantavel.mfstudy.callback

interface CountdownView {

    interface View2 : BaseView {
        /**
         * millis is the remaining time, 0 once it runs out; onTimeout comes as a countdown starts.
         */
        fun showCountdown(millis: Long)
        fun onTimeout()
    }
}
