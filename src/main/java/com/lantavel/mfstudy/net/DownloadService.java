/*
 * Declares a streaming Retrofit GET to any full URL, sending the caller's string as the RANGE
 * header.
 */
package com.lantavel.mfstudy.net;

import okhttp3.ResponseBody;

import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import io.reactivex.Observable;

public interface DownloadService {

    @retrofit2.http.GET
    @Streaming
    Observable<ResponseBody> downloadRange(@Header(value = "RANGE") String range, @Url String url);
}
