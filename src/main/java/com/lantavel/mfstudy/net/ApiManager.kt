/*
 * Builds one shared ApiService from a Retrofit instance whose OkHttp client has a 20 MB disk
 * cache, 10-second timeouts, a header interceptor and a logging interceptor. Every request passes
 * through HeaderInterceptor. It can swap the host based on a "baseUrl" header, adds User-Agent and
 * token headers, and on a 401 or 405 reply logs the user out and calls App.initCache. The token is
 * read from the preference-backed `token` property on each request, so storing a new token affects
 * the next request without rebuilding the client.
 */
package com.lantavel.mfstudy.net

import android.os.Build

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.library_common.ContentFormatter
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.library_common.util.NetworkUtils
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.UserRepository

import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import java.io.File
import java.util.concurrent.TimeUnit

object ApiManager {
    /**
     * The SYNCHRONIZED lazy builds Retrofit once, on first access from any thread. The base URL is
     * therefore fixed from App.appMode at that moment, while the host overrides in
     * HeaderInterceptor read App.appMode again on every request.
     */
    val service: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { buildRetrofit().create(ApiService::class.java) }
    /**
     * Returns the same singleton on every access, so one interceptor instance serves all requests.
     */
    private val headerInterceptor: Interceptor
        get() = HeaderInterceptor

    /**
     * Reads and writes go through PreferenceDelegate under the key "token", with "" as the
     * default.
     */
    var token: String by PreferenceDelegate("token", "")

    /**
     * Rebuilt on every request, so the network type reflects the connection at send time, e.g.
     * "System/Android10 SystemModel/X NetWorkType/wifi Lantavel/1.2".
     */
    private fun buildUserAgent(): String {
        val systemType = "System/Android" + Build.VERSION.RELEASE
        val systemModel = "SystemModel/" + Build.MODEL
        // The network type is queried on each call rather than once when the client is built.
        val netWorkType = "NetWorkType/" + NetworkUtils.getNetworkType(App.context)
        val lantavel = "Lantavel/" + AppInfo.getVersionName(App.context)
        return "$systemType $systemModel $netWorkType $lantavel"
    }

    /**
     * The Gson converter and RxJava2 adapter let ApiService methods declare typed bodies and Rx
     * return types.
     */
    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(ContentFormatter.getAppUrl(App.appMode))
                .client(buildOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    private fun buildOkHttpClient(): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC keeps request headers such as the token out of the log
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        val cacheFile = File(App.context.cacheDir, "cache")
        // 1024 * 1024 * 20 = 20,971,520 bytes, which fits in an Int before the conversion to Long.
        val cache = Cache(cacheFile, (1024 * 1024 * 20).toLong()) //20Mb
        // Application interceptors run in the order they are added, so logging sees the request
        // after the host rewrite and the extra headers.
        return OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(headerInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Rewrites each outgoing request, then inspects the response code before returning the
     * response unchanged.
     */
    private object HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originRequest = chain.request()
            val oldHttpUrl = originRequest.url()
            var requestBuilder = originRequest.newBuilder()

            // a "baseUrl" header picks the host the request is sent to
            val list = originRequest.headers("baseUrl")
            // Only the first "baseUrl" value picks the host. removeHeader drops every value of
            // that name, so none of them reach the server.
            if (list != null && list.size > 0) {
                requestBuilder.removeHeader("baseUrl")
                val baseUrl = list[0]
                var httpUrl = oldHttpUrl
                // Any value other than "app", "market" or "course" leaves httpUrl as the request's
                // own URL, so the host stays the same.
                when (baseUrl) {
                    "app" -> {
                        httpUrl = HttpUrl.parse(ContentFormatter.getAppUrl(App.appMode))
                    }
                    "market" -> {
                        httpUrl = HttpUrl.parse(ContentFormatter.getMarketUrl(App.appMode))
                    }
                    "course" -> {
                        httpUrl = HttpUrl.parse(ContentFormatter.getCourseUrl(App.appMode))
                    }
                }

                // Only the host is copied over. Scheme, port, path and query all stay as in the
                // original URL. For example, "market" keeps the path but moves it to the market
                // URL's host.
                val newBuilder = oldHttpUrl.newBuilder()
                newBuilder.host(httpUrl!!.host())
                val newFullUrl = newBuilder.build()

                requestBuilder = requestBuilder.url(newFullUrl)
            }

            // addHeader appends rather than replaces, so any User-Agent or token header already on
            // the request is sent alongside these. The method and body are copied from the
            // original request.
            requestBuilder = requestBuilder
                    .addHeader("User-Agent", buildUserAgent())
                    .addHeader("token", token)
                    .method(originRequest.method(), originRequest.body())
            val response = chain.proceed(requestBuilder.build())
            val responseCode = response.code()
            // The logout and cache reset run on the calling OkHttp thread. The caller still
            // receives the 401 or 405 response.
            if (responseCode == 401 || responseCode == 405) {
                UserRepository.logout()
                App.initCache()
            }
            return response
        }
    }
}
