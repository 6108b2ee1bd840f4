package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served in the code's
 * version: WeChat's answer to a request.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();
}
