package com.lantavel.mfstudy.model

import java.security.MessageDigest
import java.util.TreeMap

/**
 * Describe: 所有model的基类，提供请求签名
 */
open class BaseModel {

    /**
     * The "sign" header value: MD5 (lower-case hex) of the params as "k1=v1&k2=v2", keys in the
     * map's sorted order.
     */
    protected fun sign(params: TreeMap<String, String>): String {
        // Values are joined unencoded. Example: {b=2, a=1} gives "a=1&b=2".
        val text = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // %02x keeps leading zeros, so the result is always 32 hex characters.
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
