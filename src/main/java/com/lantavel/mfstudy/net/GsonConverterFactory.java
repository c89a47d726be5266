package com.lantavel.mfstudy.net;

import b.ac;
import b.ae;

import com.google.c.t;

import d.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends d.e.a_2 {

    /**
     * Create an instance using a default Gson instance for conversion.
     */
    public static GsonConverterFactory create() {
        // Uses a Gson instance with default settings.
        return create(new com.google.c.e());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(com.google.c.e gson) {
        // Fails fast here rather than at the first conversion.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final com.google.c.e gson;

    private GsonConverterFactory(com.google.c.e gson) {
        this.gson = gson;
    }

    /**
     * Every response type is handed to the Gson converter, so this factory must be registered last
     * or it hides other converters.
     */
    @Override
    public d.e<ae, ?> a(Type type, Annotation[] annotations, n retrofit) {
        return new GsonResponseBodyConverter<>(gson, type);
    }

    @Override
    public d.e<?, ac> a(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, n retrofit) {
        // The adapter is resolved once per endpoint type and reused for each request body.
        t<?> adapter = gson.a(com.google.c.c.a_2.a(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
