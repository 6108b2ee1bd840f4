/*
 * Plain holder for the fields JpushMessageReader copies from a push bundle.
 */
package com.nornedex.comics.jpush.notification;

public class JpushMessage {
    public String title;
    public String message;
    public String appKey;
    public String msgId;
    public String contentType;
}
