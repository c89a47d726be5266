/*
 * Plugs Gson into Retrofit. The factory holds one Gson instance and hands it to a response
 * converter for each return type, and to a request converter built from that type's adapter.
 * Retrofit calls these methods when it builds service methods, so every conversion shares the same
 * Gson configuration.
 */
package com.lantavel.mfstudy.net;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.TypeAdapter;

import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends retrofit2.Converter.Factory {

    /**
     * Create an instance using a default Gson instance for conversion.
     */
    public static GsonConverterFactory create() {
        return create(new com.google.gson.Gson());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(com.google.gson.Gson gson) {
        // Rejects null up front, so a missing Gson fails here rather than at the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final com.google.gson.Gson gson;

    private GsonConverterFactory(com.google.gson.Gson gson) {
        this.gson = gson;
    }

    @Override
    public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public retrofit2.Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // The adapter is looked up once per type here, so each request body reuses it instead of
        // resolving it on every call.
        TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
