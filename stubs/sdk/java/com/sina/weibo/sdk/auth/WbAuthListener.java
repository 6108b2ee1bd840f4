package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, 4.x), which is not served: the listener of an
 * authorisation. The code calls none of its members.
 */
public interface WbAuthListener {
}
