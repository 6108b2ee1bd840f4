/*
 * Turns a string request body into an OkHttp body labelled application/octet-stream. The media
 * type names no charset, so the text is encoded as UTF-8.
 */
package com.jalmelio.sdk.statistics.model.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

final class StringRequestBodyConverter implements Converter<String, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(String value) {
        RequestBody body = RequestBody.create(MEDIA_TYPE, value);
        return body;
    }
}
