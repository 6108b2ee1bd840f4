/*
 * A mutable holder of public fields. Each constructor sets code plus one pairing of message, tag
 * and payload, and leaves the other fields null.
 */
package com.nornedex.comics;

/**
 * An event that a model hands its observers: a code, and what goes with it.
 */
public class ApiResult {

    public int code;
    public String message;
    public String tag;
    public Object payload;

    public ApiResult(int code) {
        this.code = code;
    }

    public ApiResult(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public ApiResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ApiResult(int code, String tag, Object payload) {
        this.code = code;
        this.tag = tag;
        this.payload = payload;
    }
}
