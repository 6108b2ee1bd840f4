/*
 * Gson target for the ballot list reply: a status code and message, plus data holding a countdown,
 * the ballot cards and paging metadata.
 */
package com.nornedex.comics.http.response;

import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.pojo.CountDown;

import java.util.List;

public class ApiBallotResponse {
    public int code;
    public String message;
    public Data data;

    /**
     * Paging values as the server reports them; next is kept as text, unlike the numeric counters.
     */
    public class Meta {
        public int pages;
        public int total;
        public int start;
        public int limit;
        public int page;
        public String next;
    }

    public class Data {
        public CountDown down;
        public List<BallotCard> list;
        public Meta meta;
    }
}
