/*
 * Serializes an outgoing object to a UTF-8 JSON request body by writing it through the type's Gson
 * adapter into an in-memory buffer.
 */
package com.lantavel.mfstudy.net;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Convert java objects to JSON format.
 */
public class GsonRequestBodyConverter<T> implements retrofit2.Converter {
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    private final com.google.gson.Gson gson;
    private final TypeAdapter<T> adapter;

    @Override
    public Object convert(Object o) throws IOException {
        return toRequestBody((T) o);
    }

    GsonRequestBodyConverter(com.google.gson.Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    public RequestBody toRequestBody(T value) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), utf8Charset);
        com.google.gson.stream.JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JSON writer flushes the character writer into the buffer; reading the bytes
        // before this could miss output still held by the writer.
        jsonWriter.close();
        // The buffered bytes become the body, labelled as JSON in UTF-8 to match the writer's
        // charset.
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
