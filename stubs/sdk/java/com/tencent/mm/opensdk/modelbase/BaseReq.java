package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served in the code's
 * version: a request to WeChat.
 */
public abstract class BaseReq {

    public abstract int getType();
}
