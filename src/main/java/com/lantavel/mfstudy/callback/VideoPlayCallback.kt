package com.lantavel.mfstudy.callback

/**
 * The bind-phone screen's callbacks: the phone bound, a gift received and the code countdown;
 * implementers also get the BaseView contract.
 */
interface VideoPlayCallback {
    interface Callback : BaseView {
        fun onMobileBound(message: String)
        fun showCountdown(seconds: Long)
        fun onGiftReceived()
        fun onCountdownStart()
    }
}
