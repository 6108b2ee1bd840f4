/*
 * Posts form fields and file attachments to a URL as a hand-built multipart/form-data body over
 * HttpURLConnection, and returns the response body as a string. Each text field is written as its
 * own part after a boundary line, followed by each non-null attachment. A closing boundary ends
 * the body before the response is read. Any exception caught by the outer handler makes the method
 * return the empty string it started with.
 */
package com.nornedex.comics.http;

import com.nornedex.comics.mine.feedback.FeedbackAttachment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MultipartUploader {

    public static String uploadMultipart(final String url, Map<String, String> params, FeedbackAttachment[] fieldFiles) {
        // Stays empty unless the whole exchange, including reading the response, finishes without
        // an exception.
        String retString = "";
        try {
            URL uri = new URL(url);
            // 请求路径
            HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //连接超时
            conn.setConnectTimeout(10000);
            //读取超时
            conn.setReadTimeout(20000);
            // 设置发送方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");

            String ENCODING = "UTF-8";
            // The same boundary text must appear in the Content-Type header and before each part;
            // parts prefix it with "--", and the final line also adds a trailing "--".
            String BOUNDARY = "---------7d4a6d158c9"; //数据分隔线
            String MULTIPART_FORM_DATA = "multipart/form-data";
            // 设置文件类型
            conn.setRequestProperty("Content-Type",
                    MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            StringBuilder sb;

            // 任一字段出错即停止写入其余字段
            try {
                // Fields are written in the map's iteration order. A null params map or a null
                // value throws inside this inner try, which stops the remaining fields while the
                // upload continues with the files.
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    sb = new StringBuilder();
                    sb.append("--"); // \r\n即回车换行
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    dos.writeBytes(sb.toString());
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
                    dos.writeBytes("\r\n");
                    dos.write(value.getBytes(ENCODING));
                    dos.writeBytes("\r\n");
                }
            } catch (Exception e) {
            }

            // A null array writes no file parts and null entries are skipped, so the body may hold
            // only fields, or only the closing boundary.
            if (fieldFiles != null) {
                for (FeedbackAttachment fieldFile : fieldFiles) {
                    FeedbackAttachment fieldFileName = fieldFile;
                    if(fieldFileName == null) continue;
                    sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    dos.writeBytes(sb.toString());
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + fieldFileName.getLabel() + "\"; filename=\"" + fieldFileName.getFileName() + "\"" + "\r\n");
                    dos.writeBytes("Content-Type: application/octet-stream");
                    dos.writeBytes("\r\n");
                    dos.writeBytes("\r\n");
                    // Each attachment's bytes are written as one block; an exception from
                    // readBytes reaches the outer catch and abandons the upload.
                    dos.write(fieldFileName.readBytes());
                    dos.writeBytes("\r\n");
                }
            }

            // 请求结束标志
            sb = new StringBuilder();
            // The closing delimiter wraps the boundary in "--" on both sides and ends with CRLF,
            // marking the end of the last part.
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("--");
            sb.append("\r\n");
            dos.writeBytes(sb.toString());
            dos.flush();
            // 读取响应
            InputStream res = conn.getInputStream();

            // Reads the response in 1024-byte chunks until read returns -1, collecting every byte
            // before converting them to text.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int readLen;
            byte[] buff = new byte[1024];
            while (true) {
                readLen = res.read(buff, 0, buff.length);
                if(readLen == -1)break;
                bos.write(buff,0,readLen);
            }

            //关闭流
            dos.close();
            res.close();
            // toString decodes with the platform default charset, unlike the field values, which
            // were encoded explicitly as UTF-8.
            retString = bos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retString;

    }
}
