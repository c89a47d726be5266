/*
 * Wraps every response body in ProgressResponseBody. Only a 206 Partial Content reply is given the
 * download listener; any other status code gets a null listener, so the listener is wired in only
 * for ranged responses.
 */
package com.lantavel.mfstudy.net.download

import com.lantavel.mfstudy.net.download.callback.DownloadProgressListener

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

class ProgressInterceptor constructor(private val listener: DownloadProgressListener) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        return if (originalResponse.code() != 206) {
            originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body(), null))
                    .build()
        } else {
            originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body(), listener))
                    .build()
        }
    }
}
