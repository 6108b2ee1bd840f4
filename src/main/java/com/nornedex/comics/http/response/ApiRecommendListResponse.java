/*
 * Gson target for the recommendation page: a code plus data holding the tuijian and banner lists,
 * which Gson matches to JSON keys of those names.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.RecommendBanner;
import com.nornedex.comics.pojo.RecommendData;

import java.util.List;

public class ApiRecommendListResponse {
    public int code;
    public Data data;

    public class Data {
        public List<RecommendData> tuijian;
        public List<RecommendBanner> banner;
    }
}
