package com.tencent.mm.opensdk.constants;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), which is not served in the code's
 * version: the command types of requests and responses.
 */
public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;

    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
}
