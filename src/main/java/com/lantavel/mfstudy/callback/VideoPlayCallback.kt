package com.lantavel.mfstudy.callback

/**
 * Groups the view callbacks for video playback; implementers also get the BaseView contract.
 */
interface VideoPlayCallback {
    interface Callback : BaseView {
        fun onUrl(url: String)
        fun onProgress(progress: Long)
        fun onStart2()
        fun onFinish()
    }
}
