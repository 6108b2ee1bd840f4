package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, 4.x), which is not served: the access token that
 * an authorisation gives.
 */
public class Oauth2AccessToken {

    private final String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
