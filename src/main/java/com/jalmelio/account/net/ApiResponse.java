/*
 * The envelope Gson parses every account reply into: a status code, a message and the typed
 * payload.
 */
package com.jalmelio.account.net;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回: code 200 为成功
 */
public class ApiResponse<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public T data;
}
