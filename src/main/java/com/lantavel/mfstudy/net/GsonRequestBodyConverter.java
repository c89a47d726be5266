package com.lantavel.mfstudy.net;

import b.ac;
import b.w;

import com.google.c.t;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Convert java objects to JSON format.
 */
public class GsonRequestBodyConverter<T> implements d.e {
    private static final w mediaType = w.a("application/json; charset=UTF-8");
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    private final com.google.c.e gson;
    private final t<T> adapter;

    @Override
    public Object b(Object o) throws IOException {
        // The unchecked cast relies on the factory pairing this converter with an adapter for the
        // same type.
        return toRequestBody((T) o);
    }

    GsonRequestBodyConverter(com.google.c.e gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * Serializes the value as UTF-8 JSON into an in-memory buffer; the whole body is held in
     * memory before sending.
     */
    public ac toRequestBody(T value) throws IOException {
        c.f buffer = new c.f();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.e(), utf8Charset);
        com.google.c.d.c_2 jsonWriter = gson.a(writer);
        adapter.a(jsonWriter, value);
        // Closing flushes the writer chain into the buffer; reading the buffer before this could
        // give a truncated body.
        jsonWriter.close();
        return ac.a(mediaType, buffer.u());
    }
}
