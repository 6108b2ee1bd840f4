/*
 * Reads a whole response body into a string and then closes the body, so its resources are
 * released once conversion ends.
 */
package com.jalmelio.sdk.statistics.model.http.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        String result = value.string();
        value.close();
        return result;
    }
}
