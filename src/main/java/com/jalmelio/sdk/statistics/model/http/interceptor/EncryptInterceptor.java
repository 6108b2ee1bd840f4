/*
 * Rewrites each outgoing request body. It DES-encrypts the original bytes with a fresh random
 * 8-character key, compresses the ciphertext with zlib, and RSA-encrypts the key. It then posts
 * the RSA block followed by the compressed ciphertext. Any failure while building or sending the
 * new request becomes a locally made 400 response with an empty body.
 */
package com.jalmelio.sdk.statistics.model.http.interceptor;

import okio.Buffer;

import com.jalmelio.sdk.statistics.crypto.DES;
import com.jalmelio.sdk.statistics.crypto.RSA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.security.SecureRandom;
import java.util.zip.DeflaterOutputStream;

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
    public Response intercept(Chain chain) throws EOFException, FileNotFoundException, InterruptedIOException, ProtocolException, StreamResetException, IOException {
        Request request = chain.request();
        Buffer requestBuffer = new Buffer();
        // This read is outside the try, so a request without a body, or a failure while writing
        // it, escapes as an exception instead of producing the 400 response.
        request.body().writeTo(requestBuffer);

        Response response;
        try {
            // 请求参数
            byte[] json = requestBuffer.readByteArray();
            // 8位随机字符串
            String key = getRandomString(8);
            // 使用随机数加密参数
            byte[] des = new DES().encrypt(json, key.getBytes());
            // 压缩加密后的数据
            des = compress(des);
            // 使用RSA加密随机数
            byte[] rsa = new RSA().encrypt(key);
            // RSA密文在前，压缩后的DES密文在后
            byte[] content = mergeBytes(des, rsa);

            // newBuilder keeps the original headers; only the method and body change.
            Request requestNew = request.newBuilder()
                    .url(request.url())
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), content))
                    .build();

            response = chain.proceed(requestNew);
        } catch (Throwable e) {
            response = new Response.Builder().code(400).protocol(Protocol.HTTP_1_1)
                    .request(request)
                    .body(ResponseBody.create(MediaType.parse("application/octet-stream"), new byte[0]))
                    .build();
        }

        return response;
    }

    /**
     * 合并字节数组，bt2在前，bt1在后
     */
    private byte[] mergeBytes(byte[] bt1, byte[] bt2) {
        // With a 128-byte bt2 and a 40-byte bt1, the result is 168 bytes: bt2 fills indexes 0 to
        // 127 and bt1 fills 128 to 167.
        byte[] bt3 = new byte[bt1.length + bt2.length];
        for (int i = 0; i < bt2.length; i++) {
            bt3[i] = bt2[i];
        }
        for (int i = 0; i < bt1.length; i++) {
            bt3[bt2.length + i] = bt1[i];
        }
        return bt3;
    }

    private String getRandomString(int length){
        String str="abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random=new SecureRandom();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 压缩
     *
     * @param src 源字节数组
     * @return 目标字节数组
     */
    private byte[] compress(byte[] src) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(src);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        compress(in, out);
        // This is read after the inner compress has closed the deflater, so the zlib trailer is
        // already in out.
        byte[] result = out.toByteArray();
        out.flush();
        out.close();
        in.close();
        return result;
    }

    /**
     * 压缩
     *
     * @param in  输入流
     * @param out 输出流
     */
    private void compress(InputStream in, OutputStream out) throws IOException {
        // By default this writes zlib format with header and checksum, not raw deflate or gzip.
        DeflaterOutputStream zipOutputStream = new DeflaterOutputStream(out);
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            zipOutputStream.write(buffer, 0, count);
        }
        zipOutputStream.flush();
        zipOutputStream.close();
    }

}
