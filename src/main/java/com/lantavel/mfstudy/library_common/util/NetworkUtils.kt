/*
 * Reads the active network through ConnectivityManager's deprecated NetworkInfo, hence the
 * suppressions, and turns it into a Wi-Fi flag or a short type label. Both methods go through
 * activeInfo, which treats a missing service or no active network as offline.
 */
package com.lantavel.mfstudy.library_common.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * The current connection: whether it is Wi-Fi, and its type as text.
 */
object NetworkUtils {

    @Suppress("DEPRECATION")
    private fun activeInfo(context: Context) =
            (context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
                    ?.activeNetworkInfo

    /** True only while connected over Wi-Fi. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        // An active network may still be connecting, so isConnected is checked as well as the
        // type.
        val info = activeInfo(context) ?: return false
        return info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    /** "WIFI", "2G", "3G", "4G", "5G", "MOBILE" for another mobile kind, or "NONE" when offline. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetworkType(context: Context): String {
        val info = activeInfo(context)
        if (info == null || !info.isConnected) return "NONE"
        if (info.type == ConnectivityManager.TYPE_WIFI) return "WIFI"
        // Other transports, such as Ethernet or Bluetooth, also get the generic "MOBILE" label.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return "MOBILE"
        // For cellular, the subtype picks the generation: LTE gives "4G", HSPAP "3G", and any
        // subtype not listed, unknown included, gives "MOBILE".
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
            TelephonyManager.NETWORK_TYPE_LTE -> "4G"
            TelephonyManager.NETWORK_TYPE_NR -> "5G"
            else -> "MOBILE"
        }
    }
}
