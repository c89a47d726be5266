package com.lantavel.mfstudy.library_common.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's version and which share/login apps (WeChat, QQ, Weibo) are installed.
 */
object AppInfo {

    /** versionName of this app, or "" when it cannot be read. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        // versionName may be null in the PackageInfo. That case is also mapped to "".
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * True when [latest] is a higher dotted version than [current], compared part by part as
     * numbers: "1.10.0" is newer than "1.9.2"; a missing or non-numeric part counts as 0.
     */
    @JvmStatic
    fun isUpdateAvailable(current: String, latest: String): Boolean {
        val a = current.split(".")
        val b = latest.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // A part such as "2-beta" does not parse and counts as 0. A missing part also counts
            // as 0, so "1.0" against "1.0.0" gives false.
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first differing part decides: "1.9.2" against "1.10.0" compares 9 with 10, which
            // gives true.
            if (x != y) return y > x
        }
        return false
    }

    @JvmStatic
    fun isWeChatInstalled(context: Context): Boolean = isInstalled(context, "com.tencent.mm")

    @JvmStatic
    fun isQQInstalled(context: Context): Boolean = isInstalled(context, "com.tencent.mobileqq")

    @JvmStatic
    fun isWeiboInstalled(context: Context): Boolean = isInstalled(context, "com.sina.weibo")

    /**
     * From Android 11, another package is visible only when the manifest declares it in <queries>.
     * Otherwise this gives false even when that app is installed.
     */
    private fun isInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
