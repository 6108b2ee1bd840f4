/*
 * Wraps a byte array, unchanged, as an application/octet-stream request body, so a @Body byte[]
 * parameter is sent as raw bytes.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Convert {@code byte[]} to an octet-stream request body
 */
final class ByteRequestBodyConverter implements Converter<byte[], RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    @Override
    public RequestBody convert(byte[] value) {
        return RequestBody.create(MEDIA_TYPE, value);
    }

}
