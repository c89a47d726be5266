/*
 * Base UI contract that the view interfaces in this package extend. It covers short toasts, timed
 * messages, a loading box with an optional message and its hiding, a titled dialog with a confirm
 * action, and finishing the screen.
 */
package com.lantavel.mfstudy.callback

import android.content.DialogInterface

interface BaseView {
    /**
     * Shows msg in a toast.
     */
    fun showToast(msg: String)

    /**
     * 隐藏加载框
     */
    fun hideLoading()

    fun showDialog(title: String?, message: String?, confirmText: String, listener: DialogInterface.OnClickListener)

    /**
     * 显示提示
     */
    fun showMessage(text: String, duration: Int)

    /**
     * 显示加载框
     */
    fun showLoading(msg: String?)

    /**
     * Matches Activity.finish's signature, so an Activity that implements this interface satisfies
     * it with the inherited method.
     */
    fun finish()
}
