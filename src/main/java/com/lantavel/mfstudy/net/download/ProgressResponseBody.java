/*
 * Wraps an OkHttp ResponseBody so that every read from its source reports progress: the running
 * byte total, the wrapped body's contentLength, and whether the stream has ended. source() builds
 * the counting stream once and caches it, so the counter carries over across reads.
 */
package com.lantavel.mfstudy.net.download;

import androidx.annotation.Nullable;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import okio.Source;
import okio.Okio;

import com.lantavel.mfstudy.net.download.callback.DownloadProgressListener;

public class ProgressResponseBody extends ResponseBody {
    protected ResponseBody responseBody;
    protected okio.BufferedSource bufferedSource;
    protected DownloadProgressListener progressListener;

    public ProgressResponseBody(ResponseBody responseBody,
                                DownloadProgressListener listener) {
        this.responseBody = responseBody;
        this.progressListener = listener;

    }

    @Nullable
    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public okio.BufferedSource source() {
        if (bufferedSource == null) {
            // Built only on the first call; a fresh wrapper on every call would restart the byte
            // count at zero.
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new okio.ForwardingSource(source) {
            long bytesRead = 0L;

            @Override
            public long read(okio.Buffer sink, long byteCount) throws java.io.IOException {
                long read = super.read(sink, byteCount);
                // End of stream returns -1, which adds nothing. Reads of 8192 and 4096 bytes
                // followed by -1 report 8192, then 12288, then 12288 with done set.
                bytesRead += (read == -1L) ? 0L : read;
                if (progressListener != null) {
                    progressListener.onProgress(bytesRead,
                            responseBody.contentLength(),
                            read == -1L);
                }
                return read;
            }
        };
    }
}
