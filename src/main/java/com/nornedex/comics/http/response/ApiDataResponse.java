/*
 * Shared Gson target for many ApiService2 endpoints: data may carry a list of Comic with a next
 * cursor in meta, a single detail Comic, or both.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.Comic;

import java.util.List;

public class ApiDataResponse {
    public int code;
    public Data data;
    public String message;

    public class Meta {
        public String next;

    }

    public class Data {
        public List<Comic> list;
        public Meta meta;
        public Comic detail;


    }

}
