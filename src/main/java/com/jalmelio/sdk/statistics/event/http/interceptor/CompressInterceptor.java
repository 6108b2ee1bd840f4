/*
 * An OkHttp interceptor that replaces an outgoing request's body with its deflated bytes, in zlib
 * format, before the request continues down the chain. intercept copies the original body into an
 * Okio buffer, compresses it through the two compress helpers and rebuilds the request with the
 * result. Any failure while compressing or proceeding becomes a synthetic HTTP 400 response with
 * an empty body, so callers see a status code instead of an exception.
 */
package com.jalmelio.sdk.statistics.event.http.interceptor;

import okio.Buffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.zip.DeflaterOutputStream;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.framed.StreamResetException;

public class CompressInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws EOFException, FileNotFoundException, InterruptedIOException, ProtocolException, StreamResetException, IOException {
        Request request = chain.request();
        Buffer buffer = new Buffer();
        // The request must have a body; this write happens before the try, so an exception here
        // reaches the caller instead of becoming a 400.
        request.body().writeTo(buffer);
        Response response;
        try {
            // 在这里对请求体内容进行处理
            byte[] content = compress(buffer.readByteArray());
            // Headers are copied from the original request, while the new body carries the
            // application/octet-stream type and the compressed length.
            Request compressedRequest = request.newBuilder()
                    .url(request.url())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), content))
                    .build();
            response = chain.proceed(compressedRequest);
        } catch (Throwable e) {
            response = new Response.Builder()
                    .code(HttpURLConnection.HTTP_BAD_REQUEST)
                    .protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .body(ResponseBody.create(MediaType.parse("application/octet-stream"), new byte[0]))
                    .build();
        }
        return response;
    }

    /**
     * The byte array is read only after the helper has closed the deflater, because closing
     * finishes the stream and writes the remaining compressed data and trailer.
     */
    private byte[] compress(byte[] input) throws IOException {
        ByteArrayInputStream input_stream = new ByteArrayInputStream(input);
        ByteArrayOutputStream output_stream = new ByteArrayOutputStream();
        compress(input_stream, output_stream);
        byte[] output = output_stream.toByteArray();
        output_stream.flush();
        output_stream.close();
        input_stream.close();
        return output;
    }

    /**
     * Copies in 1024-byte chunks; closing outStream also closes output.
     */
    private void compress(InputStream input, OutputStream output) throws IOException {
        DeflaterOutputStream outStream = new DeflaterOutputStream(output);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = input.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.flush();
        outStream.close();
    }
}
