package com.lantavel.mfstudy.library_common.util

import android.content.Context

/**
 * Screen and system bar sizes in pixels.
 */
object ScreenUtils {

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    /** Height of the navigation bar as the system declares it, 0 when it declares none. */
    @JvmStatic
    fun getNavigationHeight(context: Context): Int {
        // Looked up by name in the framework's resources. The declared size comes back even when
        // no bar is shown, for example with gesture navigation.
        val id = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
