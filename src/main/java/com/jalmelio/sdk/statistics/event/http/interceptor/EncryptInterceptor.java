/*
 * An OkHttp interceptor that replaces an outgoing request's body with an encrypted form before it
 * continues down the chain. intercept buffers the body, passes it through DES.encrypt with the key
 * from AppInfo.getEventEncryptKey, XORs the leading bytes of the result with the same key and
 * sends the rebuilt octet-stream POST. Any failure, including a network error from chain.proceed,
 * becomes a synthetic HTTP 400 with an empty body. When this and CompressInterceptor share a
 * client, their order decides whether compression runs before or after encryption.
 */
package com.jalmelio.sdk.statistics.event.http.interceptor;

import okio.Buffer;

import com.jalmelio.sdk.statistics.AppInfo;
import com.jalmelio.sdk.statistics.crypto.DES;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.framed.StreamResetException;

public class EncryptInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws EOFException,
            FileNotFoundException, InterruptedIOException, ProtocolException,
            StreamResetException, java.io.IOException {
        Request request = chain.request();
        Buffer buffer = new Buffer();
        // Outside the try: a request without a body fails here with an exception, not a 400.
        request.body().writeTo(buffer);
        Response response;
        try {
            // 在这里对请求体内容进行处理
            byte[] content = encrypt(buffer.readByteArray());
            Request encryptedRequest = request.newBuilder()
                    .url(request.url())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), content))
                    .build();
            response = chain.proceed(encryptedRequest);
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
     * A new AppInfo and a new DES are created on every call; the same key bytes feed both the DES
     * step and the XOR step.
     */
    private byte[] encrypt(byte[] content) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // step1: DES加密
        byte[] keyById = new AppInfo().getEventEncryptKey();
        final DES des = new DES();
        byte[] c = des.encrypt(content, keyById);
        return xorEncrypt(c, keyById);
    }

    /**
     * XORs in place only the first min(content.length, key.length) bytes; for 16 bytes of
     * ciphertext and an 8-byte key, bytes 0 to 7 change and 8 to 15 stay. Calling it again with
     * the same key restores the input.
     */
    private byte[] xorEncrypt(byte[] content, byte[] key) {
        int cLen = content.length, keyLen = key.length;
        int len = Math.min(cLen, keyLen);
        for (int i = 0; i < len; i++) {
            content[i] = (byte) (content[i] ^ key[i]);
        }
        return content;
    }
}
