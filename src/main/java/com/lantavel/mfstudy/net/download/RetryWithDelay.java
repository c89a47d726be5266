/*
 * Retry policy for retryWhen that pairs each upstream error with a count from 1 to 3. It either
 * returns a delay timer, which makes RxJava subscribe to the request again, or re-emits the error,
 * which ends the stream. With maxRetries at 2, a request is tried at most three times, waiting
 * 1000 ms before the first retry and 2000 ms before the second.
 */
package com.lantavel.mfstudy.net.download;

import android.util.Log;

import io.reactivex.Observable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RetryWithDelay implements io.reactivex.functions.Function<Observable<? extends Throwable>, Observable<?>> {
    //最大重试次数
    private int maxRetries = 2;
    //单位为毫秒
    private long initialDelayMs = 1000;
    //叠加延迟
    private long delayIncrementMs = 1000;


    @Override
    public Observable<?> apply(Observable<? extends Throwable> errorObservable) {
        // The range has maxRetries+1 items so that the third error still gets paired and is
        // re-emitted; if the range ran out, the stream would complete and the failure would be
        // lost without an error.
        return errorObservable.zipWith(Observable.range(1,maxRetries+1), new io.reactivex.functions.BiFunction<Throwable, Integer,RetryInfo>() {
            @Override
            public RetryInfo apply(Throwable throwable, Integer integer) {
                return new RetryInfo(throwable,integer);
            }
        }).flatMap(new io.reactivex.functions.Function<RetryInfo, Observable<?>>() {
            @Override
            public Observable<?> apply(RetryInfo info) {
                // Only connection errors, timeouts and HttpException errors are retried, and only for counts
                // 1 and 2; the third error, or any other type, is passed on.
                if ((info.error instanceof ConnectException
                        || info.error instanceof SocketTimeoutException
                        || info.error instanceof TimeoutException
                        || info.error instanceof retrofit2.HttpException)
                        && info.retryCount <= maxRetries) {
                    //触发重试
                    Log.d("lch1","网络错误，重试次数:"+info.retryCount);
                    // The delay is 1000 + (count-1)*1000, so count 1 waits 1000 ms and count 2
                    // waits 2000 ms. The trampoline scheduler waits on the thread that delivered
                    // the error, not on a separate timer thread.
                    return Observable.timer(initialDelayMs+ (info.retryCount-1) * delayIncrementMs, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.trampoline());

                } else {

                    return Observable.error(info.error);
                }
            }
        });
    }

    /**
     * 记录错误信息和重试次数
     */
    private class RetryInfo{
        private int retryCount;
        private Throwable error;

        public RetryInfo(Throwable error,int retryCount) {
            this.retryCount = retryCount;
            this.error = error;
        }
    }
}
