/*
 * Gson-mapped holder for the token string returned by the login endpoints.
 */
package com.jalmelio.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Token信息
 */
public class TokenInfo implements Serializable {

    @SerializedName("token")
    public String token;
}
