/*
 * Reads the whole response body into memory as one byte array, then closes the body to release its
 * underlying connection.
 */
package com.jalmelio.sdk.statistics.event.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Convert a response body to {@code byte[]}
 */
final class ByteResponseBodyConverter implements Converter<ResponseBody, byte[]> {

    @Override
    public byte[] convert(ResponseBody body) throws IOException {
        byte[] b = body.bytes();
        body.close();
        return b;
    }

}
