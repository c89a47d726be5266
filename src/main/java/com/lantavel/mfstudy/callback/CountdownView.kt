package com.lantavel.mfstudy.callback

interface CountdownView {

    interface View2 : BaseView {
        /**
         * millis is the remaining time; onTimeout follows when it runs out.
         */
        fun showCountdown(millis: Long)
        fun onTimeout()
    }
}
