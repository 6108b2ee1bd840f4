/*
 * Copies the standard JPush extras (title, message id, app key, body and content type) from a
 * Bundle into a JpushMessage, and formats them for logging.
 */
package com.nornedex.comics.jpush.notification;

import android.os.Bundle;

public class JpushMessageReader {

    /**
     * Created once in the constructor and reused. Each parse overwrites this same instance and
     * returns it, so references returned earlier change as well.
     */
    public JpushMessage message;

    public JpushMessageReader() {
        message = new JpushMessage();
    }

    public JpushMessage parse(Bundle bundle) {
        // Missing keys yield null and still overwrite values left from a previous parse.
        message.title = bundle.getString("cn.jpush.android.TITLE");
        message.msgId = bundle.getString("cn.jpush.android.MSG_ID");
        message.appKey = bundle.getString("cn.jpush.android.APPKEY");
        message.message = bundle.getString("cn.jpush.android.MESSAGE");
        message.contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");

        return message;
    }

    @Override
    public String toString() {
        StringBuilder info = null;
        // The field is public, so a caller can set it to null; in that case the default Object
        // text is returned.
        if (null == message) {
            return super.toString();
        }

        info = new StringBuilder();

        // Produces text such as "JpushMessage[title = a,msgId = 1,appKey = k,contentType =
        // null,message = hi] ", with null printed as "null" and a trailing space.
        info.append("JpushMessage");
        info.append("[");
        info.append("title = ");
        info.append(message.title);
        info.append(",");
        info.append("msgId = ");
        info.append(message.msgId);
        info.append(",");
        info.append("appKey = ");
        info.append(message.appKey);
        info.append(",");
        info.append("contentType = ");
        info.append(message.contentType);
        info.append(",");
        info.append("message = ");
        info.append(message.message);
        info.append("] ");


        return info.toString();
    }


}
