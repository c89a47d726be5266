/*
 * Downloads one URL to a local file, resuming from a byte offset through an HTTP Range header. A
 * caller gets an instance from create(), sets the url, save path, optional range and listeners,
 * then calls start(). start() works out the target file name, builds an OkHttp client whose
 * ProgressInterceptor is given this task as its progress listener, and runs the Retrofit call on
 * the io scheduler with RetryWithDelay. The body is written to targetPath inside the stream, and
 * the error and completion callbacks are delivered on the Android main thread. onProgress keeps
 * totalBytes and downloadedBytes current, so calling start() again after cancel() requests the
 * rest of the file from where the last run stopped.
 */
package com.lantavel.mfstudy.net.download;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

import com.aliyun.player.bean.ErrorCode;

import com.lantavel.mfstudy.UtilsKt;
import com.lantavel.mfstudy.media.FileUtils;
import com.lantavel.mfstudy.net.DownloadService;
import com.lantavel.mfstudy.net.download.callback.DownloadDoneListener;
import com.lantavel.mfstudy.net.download.callback.DownloadErrorListener;
import com.lantavel.mfstudy.net.download.callback.DownloadProgressListener;
import com.lantavel.mfstudy.net.download.callback.ReadyListener;

import retrofit2.Retrofit;

import io.reactivex.Observer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 下载
 */

public class DownloadTask extends BaseDownloadTask implements DownloadProgressListener {

    /**
     * Handle to the running download, stored in onSubscribe and cleared by cancel().
     */
    private io.reactivex.disposables.Disposable disposable;

    private String url;

    private String saveDir;

    private String fileName;

    /**
     * Stays null until start() gets past its file name checks.
     */
    private String targetPath;

    /**
     * totalBytes is the full file size as known so far; downloadedBytes is used as the start of
     * the Range request.
     */
    private long totalBytes;
    private long downloadedBytes;

    private ReadyListener startListener;

    private DownloadProgressListener progressListener;

    private DownloadErrorListener errorListener;

    private DownloadDoneListener completeListener;

    /**
     * Set from onProgress's done flag and again in onComplete; once true, start() returns at once.
     */
    private boolean completed = false;

    /**
     * Built on the first start() and reused by later calls, so later calls use the first call's
     * client and base URL.
     */
    private DownloadService apiService;

    private DownloadTask() {
    }

    public static DownloadTask create() {
        return new DownloadTask();
    }

    /**
     * An empty savePath leaves the earlier directory and name unchanged. start() joins saveDir to
     * the file name with no separator, so saveDir needs a trailing one, e.g. "/data/v/" + "a.mp4".
     */
    public void setSavePath(String savePath, String name) {
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        this.saveDir = savePath;
        this.fileName = name;
        if (!TextUtils.isEmpty(saveDir)) {
            File file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the resume point: downloadedBytes becomes N in "bytes=N-", and totalBytes lets
     * onProgress offset a shorter content length.
     */
    public void setRange(long totalBytes, long downloadedBytes) {
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
    }

    public void setStartListener(ReadyListener readyListener) {
        startListener = readyListener;
    }

    public void setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setErrorListener(DownloadErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setCompleteListener(DownloadDoneListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Returns silently, without calling any listener, when the URL yields no file name or a name
     * with no dot.
     */
    public void start() {
        if (completed) {
            return;
        }
        String fileName = extractFileName(url);
        if (TextUtils.isEmpty(fileName) || !fileName.contains(".")) {
            return;
        }
        String suffix = fileName.substring(fileName.indexOf("."));
        if (TextUtils.isEmpty(suffix)) {
            return;
        }
        if (!TextUtils.isEmpty(this.fileName)) {
            fileName = this.fileName + suffix;
        }
        targetPath = saveDir + fileName;
        ProgressInterceptor interceptor = new ProgressInterceptor(this);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(8L, TimeUnit.SECONDS);
        builder.addInterceptor(interceptor);

        // The base URL is only the scheme and host, while the full url is passed again to
        // downloadRange.
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .baseUrl(UtilsKt.getSchemeAndHost(url))
                .build();
        if (apiService == null) {
            apiService = retrofit.create(DownloadService.class);
        }
        download();
    }

    /**
     * onReady fires on the caller's thread before the request is sent. With downloadedBytes
     * 1048576 the header is "bytes=1048576-", which asks for everything from that byte on.
     */
    private void download() {
        if (startListener != null) {
            startListener.onReady();
        }
        String tag = "bytes=" + downloadedBytes + "-";
        apiService.downloadRange(tag, url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(new RetryWithDelay())
                .map(new io.reactivex.functions.Function<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody apply(ResponseBody responseBody) throws IOException {
                        // The file is written on the io thread before the switch to main, so
                        // onComplete only follows a finished write. retryWhen sits upstream of
                        // map, so an IOException thrown here is not retried and goes straight to
                        // onError.
                        FileUtils.saveResponseBody(responseBody, new File(targetPath), 0L, downloadedBytes);
                        return responseBody;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposable = d;
                    }

                    // Nothing to do, because map has already written the body.
                    @Override
                    public void onNext(ResponseBody body) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (errorListener != null) {
                            // 403 and 404 are told apart by searching the exception message for
                            // those digits; every other error is reported as ERROR_REQUEST_FAIL.
                            if (throwable instanceof retrofit2.HttpException
                                    && (throwable.getMessage().contains("403")
                                    || throwable.getMessage().contains("404"))) {
                                errorListener.onError(ErrorCode.ERROR_SERVER_POP_UNKNOWN, throwable.getMessage());
                            } else {
                                errorListener.onError(ErrorCode.ERROR_REQUEST_FAIL, throwable.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        completed = true;
                        if (completeListener != null) {
                            completeListener.onFinish();
                        }
                    }
                });
    }

    /**
     * A resumed request reports only the remainder as contentLength, so the missing head is added
     * back to bytesRead. For example, totalBytes 1000, contentLength 400 and bytesRead 100 give
     * 700. If contentLength is not smaller than totalBytes, totalBytes takes its value.
     */
    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        completed = done;
        if (totalBytes > contentLength) {
            bytesRead = bytesRead + (totalBytes - contentLength);
        } else {
            totalBytes = contentLength;
        }
        downloadedBytes = bytesRead;
        if (null != progressListener) {
            progressListener.onProgress(downloadedBytes, totalBytes, done);
        }
    }


    /**
     * No listener is notified and completed is left as it is, so a later start() resumes from
     * downloadedBytes.
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 提取文件名: the text after the last "/" before the first "?", up to that "?". For
     * "a/b/c.pdf?x=1" this gives "c.pdf"; a url with no "/" before any "?" gives "".
     */
    static String extractFileName(String url) {
        String fileName = "";
        int pointIndex = url.indexOf("?");
        // The query part is cut from the first "?", and the slash is the last one before it.
        int foldIndex = pointIndex != -1 ? url.lastIndexOf("/", pointIndex) : url.lastIndexOf("/");
        if (foldIndex != -1) {
            if (pointIndex != -1) {
                fileName = url.substring(foldIndex + 1, pointIndex);
            } else {
                fileName = url.substring(foldIndex + 1, url.length());
            }
        }
        return fileName;
    }
}
