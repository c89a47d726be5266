/*
 * Upload result contract whose success callback receives a URL string, which may be null.
 */
package com.lantavel.mfstudy.callback

interface UploadView {
    interface ResultView : BaseView {
        fun onUploadSuccess(url: String?)
    }
}
