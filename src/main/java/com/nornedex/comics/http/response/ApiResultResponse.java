/*
 * Generic reply for actions, where data is a boolean result alongside the code and message.
 */
package com.nornedex.comics.http.response;

public class ApiResultResponse {
    public int code;
    public boolean data;
    public String message;
}
