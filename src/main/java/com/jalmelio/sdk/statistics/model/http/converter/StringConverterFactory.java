/*
 * Claims only String bodies in each direction and returns null for every other type, letting
 * Retrofit try the next factory.
 */
package com.jalmelio.sdk.statistics.model.http.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converts {@code String} request and response bodies
 */
public final class StringConverterFactory extends Converter.Factory {

    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // An exact class check; with this as the only factory, a service method with another body
        // type fails when first used.
        return type == String.class ? new StringResponseBodyConverter() : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return type == String.class ? new StringRequestBodyConverter() : null;
    }
}
