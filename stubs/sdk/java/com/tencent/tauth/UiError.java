/*
 * Holds an error's numeric code and message as public fields, both set by the one constructor.
 */
package com.tencent.tauth;

/**
 * Stand-in for the QQ login SDK (com.tencent.tauth), which is not served: an SDK error.
 */
public class UiError {

    public int errorCode;

    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
