/*
 * Reply to the token check; TokenExpiryHandler treats any code other than 200 as an expired token.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.TokenAuthentic;

public class ApiTokenAuthenticResponse {
    public int code;
    public TokenAuthentic data;
}
