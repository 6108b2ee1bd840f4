/*
 * Gson target whose data is a bare JSON array of Comic objects, next to the status code.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.Comic;

import java.util.List;

public class ApiRecommendWholeResponse {
    public int code;
    public List<Comic> data;
}
