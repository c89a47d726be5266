/*
 * Adapts both the Weibo share callback and the Tencent IUiListener into one hook. Every outcome
 * overridden here ends in showShareMessage, with CommonCodes.SHARE_SUCCESS for success and
 * SHARE_FAILURE for a cancel or failure, so implementers only supply that one method.
 */
package com.lantavel.mfstudy.library_share

import com.lantavel.mfstudy.library_common.CommonCodes
import com.sina.weibo.sdk.share.WbShareCallback
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

interface ShareResultCallback : WbShareCallback, IUiListener {

    fun showShareMessage(msg: String, code: Int)

    //分享成功
    override fun onComplete(any: Any?) {
        showShareMessage("分享成功", CommonCodes.SHARE_SUCCESS)
    }

    //取消分享
    override fun onCancel() {
        showShareMessage("取消分享", CommonCodes.SHARE_FAILURE)
    }

    //分享出错
    override fun onError(error: UiError?) {
        // A null UiError produces no message at all, unlike the other failure paths; otherwise the
        // SDK's own errorMessage is shown.
        error?.let {
            showShareMessage(it.errorMessage, CommonCodes.SHARE_FAILURE)
        }
    }

    override fun onWbShareFail() {
        showShareMessage("分享失败", CommonCodes.SHARE_FAILURE)
    }

    //微博取消分享
    override fun onWbShareCancel() {
        showShareMessage("取消分享", CommonCodes.SHARE_FAILURE)
    }

    //微博分享成功
    override fun onWbShareSuccess() {
        showShareMessage("分享成功", CommonCodes.SHARE_SUCCESS)
    }
}
