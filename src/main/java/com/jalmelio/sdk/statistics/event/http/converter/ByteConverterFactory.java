/*
 * Retrofit asks its converter factories in turn for each body type; this one claims only byte[]
 * and returns null otherwise, so Retrofit moves on or fails when no factory accepts.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts {@code byte[]} request and response bodies
 */
public final class ByteConverterFactory extends Converter.Factory {

    public static ByteConverterFactory create() {
        return new ByteConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // An exact class check, so only byte[] itself matches; types such as List<Byte> or String
        // get null.
        return type == byte[].class ? new ByteResponseBodyConverter() : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return type == byte[].class ? new ByteRequestBodyConverter() : null;
    }
}
