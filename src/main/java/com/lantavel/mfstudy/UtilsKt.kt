@file:JvmName("UtilsKt")

package com.lantavel.mfstudy

import android.content.Context
import android.widget.Toast

/**
 * 显示轻吐司
 */
fun Context.showToast(content: String): Toast {
    // Uses App.context rather than the receiver, so any Context can call this and the
    // toast still shows.
    return Toast.makeText(App.context, content, Toast.LENGTH_SHORT).apply { show() }
}

/**
 * 获取url中的 scheme + host + slash
 */
fun getSchemeAndHost(url: String): String {
    var schemeAndHost = ""
    var newUrl = url
    val indexScheme = newUrl.indexOf("://")
    if (indexScheme != -1) {
        schemeAndHost += newUrl.substring(0, indexScheme + "://".length)//包括 "://"
        newUrl = newUrl.substring(indexScheme + "://".length)
    }

    val indexSlash = newUrl.indexOf("/")
    if (indexSlash != -1) {
        // When there is no slash the rest of the url is returned as is, so "a.com" stays "a.com".
        newUrl = newUrl.substring(0, indexSlash + "/".length)//包括 "/"
    }
    return schemeAndHost + newUrl
}
