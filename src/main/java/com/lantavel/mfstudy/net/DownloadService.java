package com.lantavel.mfstudy.net;

import b.ae;

import d.c.i;
import d.c.w;
import d.c.x;

import io.a.h_2;

/**
 * Fetches a byte range of a file given by a full URL, so a download can resume from an offset.
 */
public interface DownloadService {

    @d.c.f
    @w
    h_2<ae> downloadRange(@i(a = "RANGE") String range, @x String url);
}
