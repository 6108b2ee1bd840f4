package com.tencent.tauth;

/**
 * Stand-in for the QQ login SDK (com.tencent.tauth), which is not served: the listener that the
 * SDK hands the login result to.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
