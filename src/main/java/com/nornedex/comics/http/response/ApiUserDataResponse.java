/*
 * Gson target for the user profile reply: a status code and a User object in data.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.User;

public class ApiUserDataResponse {
    public int code;
    public User data;
}
