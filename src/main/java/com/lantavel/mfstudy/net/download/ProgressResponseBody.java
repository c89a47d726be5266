package com.lantavel.mfstudy.net.download;

import androidx.annotation.Nullable;

import b.ae;
import b.w;

import c.aa;
import c.p;

import com.lantavel.mfstudy.net.download.callback.DownloadProgressListener;

/**
 * Response body wrapper that reports cumulative bytes read to a progress listener as the body is
 * consumed.
 */
public class ProgressResponseBody extends ae {
    protected ae responseBody;
    protected c.h bufferedSource;
    protected DownloadProgressListener progressListener;

    public ProgressResponseBody(ae responseBody,
                                DownloadProgressListener listener) {
        this.responseBody = responseBody;
        this.progressListener = listener;

    }

    @Nullable
    @Override
    public w a() {
        return responseBody.a();
    }

    @Override
    public long b() {
        return responseBody.b();
    }

    @Override
    public c.h c() {
        // Built once and cached so every read goes through the same counting source and bytesRead
        // keeps growing.
        if (bufferedSource == null) {
            bufferedSource = p.a(wrapSource(responseBody.c()));
        }
        return bufferedSource;
    }

    private aa wrapSource(aa source) {
        return new c.k(source) {
            long bytesRead = 0L;

            @Override
            public long a(c.f sink, long byteCount) {
                long read = super.a(sink, byteCount);
                // A -1 result marks end of stream and adds nothing; the listener then gets done =
                // true with the final total.
                bytesRead += (read == -1L) ? 0L : read;
                if (progressListener != null) {
                    // The total length comes from the wrapped body on every read; it can be -1
                    // when the length is unknown.
                    progressListener.onProgress(bytesRead,
                            responseBody.b(),
                            read == -1L);
                }
                return read;
            }
        };
    }
}
